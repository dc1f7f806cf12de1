/*
 * Drives the burst screen under Robolectric. Holding the take button stores JPEGs, and each one is
 * charged to the rewarded take counter. A camera error during a hold ends the burst. The torch and
 * camera-switch buttons change the open camera and its label lists. The static frame decoders and
 * the size labels of three screens are checked on fixed input. Each test opens the screen with the
 * base class's open helper and reads the activity's fields directly.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.camera.AdCounter;
import app.camera.CameraSettings;
import app.camera.MainActivityHolder;

public class BurstActivityTest extends ScreenTesting {
    @Test
    public void holdingTakeStoresPortraitJpegsOfPreviewSize() throws Exception {
        BurstActivity activity = open(BurstActivity.class, 0, R.id.main_bt_burst, R.id.burst_sv);
        activity.findViewById(R.id.burst_ib_orientation).performClick();
        // One click on the orientation button sets the stored orientation to 1; the portrait sizes
        // checked below follow from it.
        assertEquals(1, CameraSettings.orientation);
        View take = activity.findViewById(R.id.burst_ib_take);
        touch(take, MotionEvent.ACTION_DOWN, 1);
        // The button is held for about one real second so several frames are taken, since the
        // count check below needs more than three.
        long until = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > until);
        touch(take, MotionEvent.ACTION_UP, 1);
        // The media store is read only after burstState has returned to 0 following the release.
        waitUntil(() -> activity.burstState == 0);
        assertEquals("0", text(activity, R.id.burst_tv_decode_size));

        ContentResolver resolver = activity.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor rows = resolver.query(images, new String[]{"_id"}, null, null, null);
        assertTrue(rows.getCount() > 3);
        // Each stored picture costs one take: with a reward of 10 and 4 rows, 6 takes would
        // remain.
        assertEquals(MainActivityHolder.REWARD_AMOUNT - rows.getCount(), AdCounter.adTakeNumber);
        while (rows.moveToNext()) {
            Bitmap jpeg = BitmapFactory.decodeStream(resolver.openInputStream(ContentUris.withAppendedId(images, rows.getLong(0))));
            // Every saved frame is 480 wide and 640 high, the 640 x 480 preview turned upright.
            assertEquals(list(480, 640), list(jpeg.getWidth(), jpeg.getHeight()));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Waiting for isFinishing checks that the back key actually closes the screen.
        waitUntil(activity::isFinishing);
    }

    @Test
    public void releasingTakeAfterCameraErrorEndsBurst() {
        BurstActivity activity = open(BurstActivity.class, 0, R.id.main_bt_burst, R.id.burst_sv);
        View take = activity.findViewById(R.id.burst_ib_take);
        touch(take, MotionEvent.ACTION_DOWN, 1);
        // The error is fed straight into the screen's registered callback while the button is
        // still held down.
        activity.errorCallback.onError(Camera.CAMERA_ERROR_SERVER_DIED, activity.camera);
        touch(take, MotionEvent.ACTION_UP, 1);
        // Releasing after the error leaves burstState at 2 instead of returning it to 0.
        assertEquals(2, activity.burstState);
    }

    @Test
    public void cameraSwitchToABusyCameraClosesScreen() {
        BurstActivity activity = open(BurstActivity.class, 0, R.id.main_bt_burst, R.id.burst_sv);
        assertBusyCameraCloses(activity, R.id.burst_ib_camera_id, () -> activity.camera);
    }

    @Test
    public void torchAndCameraSwitchChangeCamera() {
        BurstActivity activity = open(BurstActivity.class, 0, R.id.main_bt_burst, R.id.burst_sv);
        View torch = activity.findViewById(R.id.burst_ib_flash_mode);
        torch.performClick();
        // Each torch click toggles the live camera's flash mode between torch and off.
        assertEquals("torch", activity.camera.getParameters().getFlashMode());
        torch.performClick();
        assertEquals("off", activity.camera.getParameters().getFlashMode());

        activity.findViewById(R.id.burst_ib_camera_id).performClick();
        // After switching to camera 1 the camera reports a preview width of 320, the resolution
        // spinner has one entry, and the torch button is hidden.
        assertEquals(list(1, 320, 1, View.GONE), list(CameraSettings.cameraIndex, activity.camera.getParameters().getPreviewSize().width,
                activity.resolutionSpinner.getCount(), torch.getVisibility()));
        // each label list through its own lookup; exposure labels of step 1.0
        assertEquals("[Fixed][Auto, Daylight][Auto, Portrait][None, Mono][-2.0, -1.0, 0.0, +1.0, +2.0]",
                Arrays.toString(CameraSettings.focusNames) + Arrays.toString(CameraSettings.whiteBalanceNames)
                        + Arrays.toString(CameraSettings.sceneModeNames) + Arrays.toString(CameraSettings.colorEffectNames)
                        + Arrays.toString(CameraSettings.exposureNames));
    }

    @Test
    public void nativeDecodersKeepOrTurnFrameAndSizeLabelsReduceRatio() {
        // 4 x 2 NV21 frame: white top-left pixel, the rest black, neutral chroma
        byte[] frame = {(byte) 235, 16, 16, 16, 16, 16, 16, 16, (byte) 128, (byte) 128, (byte) 128, (byte) 128};
        int w = 0xFFFFFFFF;
        int b = 0xFF000000;
        int[] out = new int[8];
        // Decode keeps the 4 x 2 layout, so the white pixel stays at index 0.
        BurstActivity.Decode(out, frame, 4, 2);
        assertArrayEquals(new int[]{w, b, b, b, b, b, b, b}, out);
        BurstActivity.DecodeV(out, frame, 4, 2);  // 90 degrees clockwise: 2 wide, the pixel top-right
        assertArrayEquals(new int[]{b, w, b, b, b, b, b, b}, out);
        BurstActivity.DecodeV270(out, frame, 4, 2);  // 270 degrees: the pixel bottom-left
        assertArrayEquals(new int[]{b, b, b, b, b, b, w, b}, out);

        // The activities are only built, not created, because the label methods are called without
        // their views.
        BurstActivity burst = Robolectric.buildActivity(BurstActivity.class).get();
        PhotoTestActivity photo = Robolectric.buildActivity(PhotoTestActivity.class).get();
        VideoTestActivity video = Robolectric.buildActivity(VideoTestActivity.class).get();
        // Sizes are packed with the width in the high 16 bits and the height in the low 16, e.g.
        // 1920 << 16 | 1080.
        int[] sizes = {1920 << 16 | 1080, 1366 << 16 | 768, 960 << 16 | 544};
        String[] labels = {"1920 x 1080 (16:9)", "1366 x 768 (34:19)", "960 x 544 (3:2)"};
        // For each packed size, the burst, photo-test and video-test screens must produce the same
        // label.
        for (int i = 0; i < 3; i++) {
            assertEquals(list(labels[i], labels[i], labels[i]), list(burst.getResolutionLabel(sizes[i]),
                    photo.formatResolution(sizes[i]), video.formatResolution(sizes[i])));
        }
    }
}
