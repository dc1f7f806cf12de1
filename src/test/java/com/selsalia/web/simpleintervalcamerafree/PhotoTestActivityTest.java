package com.selsalia.web.simpleintervalcamerafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.CameraSettings;
import devicestubs.Devices;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class PhotoTestActivityTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    /** Taps a start-screen button (format chosen first) and shows the started screen's preview surface. */
    static <T extends Activity> T open(Class<T> screen, int format, int button, int surfaceId) {
        MainActivity main = MainActivityTest.launch();
        MainActivityTest.earnReward(main);
        MainActivityTest.select(main, R.id.main_spinner_format, format);
        MainActivityTest.tap(main, button);
        T activity = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        SurfaceView view = activity.findViewById(surfaceId);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Real time passes (timers, frames) while the main looper runs. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user touches the spinner and picks an entry. */
    static void choose(Activity activity, int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        touch(spinner, MotionEvent.ACTION_DOWN, 1);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user taps the seek bar where progress is. */
    static void slide(Activity activity, int seekBarId, int progress) {
        SeekBar bar = activity.findViewById(seekBarId);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        touch(bar, MotionEvent.ACTION_DOWN, x);
        touch(bar, MotionEvent.ACTION_UP, x);
        assertEquals(progress, bar.getProgress());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void testShotShowsFrameOrPictureInPlaceOfPreview() throws Exception {
        PhotoTestActivity activity = open(PhotoTestActivity.class, 0, R.id.main_bt_test, R.id.photo_test_sv);
        // type preview, auto focus: one preview frame, decoded natively
        activity.findViewById(R.id.photo_test_ib_take).performClick();
        waitUntil(() -> activity.resultBitmap != null);
        assertEquals(Arrays.asList(640, 480, View.VISIBLE, View.INVISIBLE), Arrays.asList(activity.resultBitmap.getWidth(),
                activity.resultBitmap.getHeight(), activity.previewFrame.getVisibility(), activity.sizeSpinner.getVisibility()));
        activity.findViewById(R.id.photo_test_ib_close).performClick();
        assertEquals(View.INVISIBLE, activity.previewFrame.getVisibility());
        assertTrue(activity.bottomButton.isEnabled());
        // type camera: the size list turns to picture sizes and the shot is a picture
        activity.findViewById(R.id.photo_test_tv_type).performClick();
        assertEquals(activity.getString(R.string.camera), text(activity, R.id.photo_test_tv_type));
        assertEquals("1280 x 960 (4:3)", activity.sizeSpinner.getSelectedItem());
        activity.findViewById(R.id.photo_test_ib_take).performClick();
        waitUntil(() -> activity.resultBitmap != null);
        assertEquals(Arrays.asList(1280, 960), Arrays.asList(activity.resultBitmap.getWidth(), activity.resultBitmap.getHeight()));
    }

    @Test
    public void controlsReachCameraAndSwitchShowsFrontLists() {
        PhotoTestActivity activity = open(PhotoTestActivity.class, 0, R.id.main_bt_test, R.id.photo_test_sv);
        choose(activity, R.id.photo_test_spinner_resolution, 1);
        choose(activity, R.id.photo_test_spinner_focus_mode, 2);
        choose(activity, R.id.photo_test_spinner_white_balance, 2);
        choose(activity, R.id.photo_test_spinner_scene_mode, 4);
        choose(activity, R.id.photo_test_spinner_color_effect, 1);
        choose(activity, R.id.photo_test_spinner_flash_mode, 3);
        slide(activity, R.id.photo_test_sv_exposure, 8);
        slide(activity, R.id.photo_test_sb_zoom, 2);
        Camera.Parameters p = activity.camera.getParameters();
        assertEquals(Arrays.asList(320, "macro", "fluorescent", "night", "mono", "torch", 2, 2),
                Arrays.asList(p.getPreviewSize().width, p.getFocusMode(), p.getWhiteBalance(), p.getSceneMode(),
                        p.getColorEffect(), p.getFlashMode(), p.getExposureCompensation(), p.getZoom()));
        assertEquals(activity.getString(R.string.exposure_compensation_view, "+0.7"), text(activity, R.id.photo_test_tv_exposure_compensation));
        assertEquals(activity.getString(R.string.zoom_view, "2.0"), text(activity, R.id.photo_test_tv_zoom));

        activity.findViewById(R.id.photo_test_ib_camera_id).performClick();
        assertEquals(1, CameraSettings.cameraIndex);
        assertEquals(Arrays.asList("320 x 240 (4:3)", 1, 2, 2, 2), Arrays.asList(activity.sizeSpinner.getSelectedItem(),
                activity.focusSpinner.getCount(), activity.whiteBalanceSpinner.getCount(),
                activity.sceneModeSpinner.getCount(), activity.colorEffectSpinner.getCount()));
        // exposure labels: step 1.0 from -2 to 2, the bar at 0; zoom 1.0 and 2.0
        assertEquals(Arrays.asList("-2.0", "-1.0", "0.0", "+1.0", "+2.0"), Arrays.asList(CameraSettings.exposureNames));
        assertEquals(activity.getString(R.string.exposure_compensation_view, "0.0"), text(activity, R.id.photo_test_tv_exposure_compensation));
        assertEquals(Arrays.asList("1.0", "2.0"), Arrays.asList(CameraSettings.zoomNames));
        assertEquals(320, activity.camera.getParameters().getPreviewSize().width);
    }
}
