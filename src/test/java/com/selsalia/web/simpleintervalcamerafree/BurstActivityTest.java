package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.PhotoTestActivityTest.open;
import static com.selsalia.web.simpleintervalcamerafree.PhotoTestActivityTest.text;
import static com.selsalia.web.simpleintervalcamerafree.PhotoTestActivityTest.touch;
import static com.selsalia.web.simpleintervalcamerafree.PhotoTestActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.AdCounter;
import app.camera.CameraSettings;
import app.camera.MainActivityHolder;
import devicestubs.Devices;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class BurstActivityTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void holdingTakeStoresPortraitJpegsOfPreviewSize() throws Exception {
        BurstActivity activity = open(BurstActivity.class, 0, R.id.main_bt_burst, R.id.burst_sv);
        activity.findViewById(R.id.burst_ib_orientation).performClick();
        assertEquals(1, CameraSettings.orientation);
        View take = activity.findViewById(R.id.burst_ib_take);
        touch(take, MotionEvent.ACTION_DOWN, 1);
        long until = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > until);
        touch(take, MotionEvent.ACTION_UP, 1);
        // Robolectric's native graphics is not safe to use from two threads at once: the main
        // looper runs only while no frame is being decoded.
        for (int i = 0; i < 400 && activity.exitState != 0; i++) {
            Thread.sleep(25);
            if (activity.decodeInFlight == 0) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("0", text(activity, R.id.burst_tv_decode_size));

        ContentResolver resolver = activity.getContentResolver();
        Cursor rows = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, null, null, null);
        assertTrue(rows.getCount() > 3);
        assertEquals(MainActivityHolder.REWARD_AMOUNT - rows.getCount(), AdCounter.adTakeNumber);
        while (rows.moveToNext()) {
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.getLong(0)))) {
                Bitmap jpeg = BitmapFactory.decodeStream(in);
                assertEquals(Arrays.asList(480, 640), Arrays.asList(jpeg.getWidth(), jpeg.getHeight()));
            }
        }
    }

    @Test
    public void torchAndCameraSwitchChangeCamera() {
        BurstActivity activity = open(BurstActivity.class, 0, R.id.main_bt_burst, R.id.burst_sv);
        View torch = activity.findViewById(R.id.burst_ib_flash_mode);
        torch.performClick();
        assertEquals("torch", activity.camera.getParameters().getFlashMode());
        torch.performClick();
        assertEquals("off", activity.camera.getParameters().getFlashMode());

        activity.findViewById(R.id.burst_ib_camera_id).performClick();
        assertEquals(1, CameraSettings.cameraIndex);
        assertEquals(320, activity.camera.getParameters().getPreviewSize().width);
        assertEquals(Arrays.asList(1, View.GONE), Arrays.asList(activity.resolutionSpinner.getCount(), torch.getVisibility()));
        // each label list through its own lookup; exposure labels of step 1.0
        assertEquals(Arrays.asList("[Fixed]", "[Auto, Daylight]", "[Auto, Portrait]", "[None, Mono]", "[-2.0, -1.0, 0.0, +1.0, +2.0]"),
                Arrays.asList(Arrays.toString(CameraSettings.focusNames), Arrays.toString(CameraSettings.whiteBalanceNames),
                        Arrays.toString(CameraSettings.sceneModeNames), Arrays.toString(CameraSettings.colorEffectNames),
                        Arrays.toString(CameraSettings.exposureNames)));
    }

    @Test
    public void nativeDecodersKeepOrTurnFrame() {
        // 4 x 2 NV21 frame: white top-left pixel, the rest black, neutral chroma
        byte[] frame = {(byte) 235, 16, 16, 16, 16, 16, 16, 16, (byte) 128, (byte) 128, (byte) 128, (byte) 128};
        int w = 0xFFFFFFFF;
        int b = 0xFF000000;
        int[] out = new int[8];
        BurstActivity.Decode(out, frame, 4, 2);
        assertArrayEquals(new int[]{w, b, b, b, b, b, b, b}, out);
        // turned 90 degrees clockwise: 2 wide, 4 high, the pixel top-right
        BurstActivity.DecodeV(out, frame, 4, 2);
        assertArrayEquals(new int[]{b, w, b, b, b, b, b, b}, out);
        // turned 270 degrees: the pixel bottom-left
        BurstActivity.DecodeV270(out, frame, 4, 2);
        assertArrayEquals(new int[]{b, b, b, b, b, b, w, b}, out);
    }
}
