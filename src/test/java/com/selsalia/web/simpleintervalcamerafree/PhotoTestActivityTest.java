/*
 * Exercises the photo test screen, which ScreenTesting opens from the start screen before creating
 * its surface. One test takes a shot in preview type and again in camera type, checking the result
 * bitmap's size and which views show. Another moves every spinner and seek bar, reads the choices
 * back from Camera.Parameters, then switches to the front camera and checks its shorter lists. A
 * third checks that a type switch with no camera available closes the screen. The last sets size
 * choices on the video and photo test screens, then reads the start screen's settings text to see
 * each fitted to camera 1.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;
import android.view.View;
import java.util.Arrays;
import org.junit.Test;

import app.camera.CameraSettings;

public class PhotoTestActivityTest extends ScreenTesting {
    @Test
    public void testShotShowsFrameOrPictureInPlaceOfPreview() throws Exception {
        // Format position 0 is chosen on the start screen before its test button opens this
        // screen.
        PhotoTestActivity activity = open(PhotoTestActivity.class, 0, R.id.main_bt_test, R.id.photo_test_sv);
        // type preview (auto focus first): one frame, decoded natively
        activity.findViewById(R.id.photo_test_ib_take).performClick();
        // The shot finishes on other threads, so waitUntil polls up to 200 times at 50 ms, about
        // 10 s, draining the looper each time.
        waitUntil(() -> activity.resultBitmap != null);
        // A preview shot is a 640x480 frame shown in the preview frame, with the size spinner
        // hidden.
        assertEquals(list(640, 480, View.VISIBLE, View.INVISIBLE), list(activity.resultBitmap.getWidth(),
                activity.resultBitmap.getHeight(), activity.previewFrame.getVisibility(), activity.sizeSpinner.getVisibility()));
        activity.findViewById(R.id.photo_test_ib_close).performClick();
        // Closing the result hides the frame again and re-enables the take button.
        assertEquals(list(View.INVISIBLE, true), list(activity.previewFrame.getVisibility(), activity.takeButton.isEnabled()));
        // type camera: picture sizes listed, the shot is a picture
        activity.findViewById(R.id.photo_test_tv_type).performClick();
        assertEquals(list(activity.getString(R.string.camera), "1280 x 960 (4:3)"),
                list(text(activity, R.id.photo_test_tv_type), activity.sizeSpinner.getSelectedItem()));
        activity.findViewById(R.id.photo_test_ib_take).performClick();
        waitUntil(() -> activity.resultBitmap != null);
        assertEquals(list(1280, 960), list(activity.resultBitmap.getWidth(), activity.resultBitmap.getHeight()));
    }

    @Test
    public void controlsReachCameraAndSwitchShowsFrontLists() {
        PhotoTestActivity activity = open(PhotoTestActivity.class, 0, R.id.main_bt_test, R.id.photo_test_sv);
        choose(activity, new int[]{R.id.photo_test_spinner_resolution, R.id.photo_test_spinner_focus_mode,
                        R.id.photo_test_spinner_white_balance, R.id.photo_test_spinner_scene_mode,
                        R.id.photo_test_spinner_color_effect, R.id.photo_test_spinner_flash_mode}, new int[]{1, 2, 2, 4, 1, 3},
                new int[]{R.id.photo_test_sv_exposure, R.id.photo_test_sb_zoom}, new int[]{8, 2});
        // Spinner positions map index by index to the ids above; exposure progress 8 must come out
        // as compensation 2 and zoom progress 2 as zoom 2, and with a step of 1/3 the label shows
        // 2 × 1/3 ≈ 0.67 rounded to +0.7.
        Camera.Parameters p = activity.camera.getParameters();
        assertEquals(list(320, "macro", "fluorescent", "night", "mono", "torch", 2, 2), list(p.getPreviewSize().width,
                p.getFocusMode(), p.getWhiteBalance(), p.getSceneMode(), p.getColorEffect(), p.getFlashMode(),
                p.getExposureCompensation(), p.getZoom()));
        // exposure label of step 1/3, two steps up
        assertEquals(activity.getString(R.string.exposure_compensation_view, "+0.7"), text(activity, R.id.photo_test_tv_exposure_compensation));

        activity.findViewById(R.id.photo_test_ib_camera_id).performClick();
        // After the switch the index is 1, the preview is 320 wide, focus offers one entry and the
        // other three lists two each.
        assertEquals(list(1, 320, "320 x 240 (4:3)", 1, 2, 2, 2), list(CameraSettings.cameraIndex,
                activity.camera.getParameters().getPreviewSize().width, activity.sizeSpinner.getSelectedItem(),
                activity.focusSpinner.getCount(), activity.whiteBalanceSpinner.getCount(),
                activity.sceneModeSpinner.getCount(), activity.colorEffectSpinner.getCount()));
        // The new camera's exposure names run from -2.0 to +2.0 in steps of 1.0.
        assertEquals("[-2.0, -1.0, 0.0, +1.0, +2.0]", Arrays.toString(CameraSettings.exposureNames));
    }

    @Test
    public void typeSwitchWhileCameraBusyClosesScreen() {
        PhotoTestActivity activity = open(PhotoTestActivity.class, 0, R.id.main_bt_test, R.id.photo_test_sv);
        // The helper clears the camera info first, so the reopen after the type switch finds no
        // camera.
        assertBusyCameraCloses(activity, R.id.photo_test_tv_type, () -> activity.camera);
    }

    @Test
    public void cameraSwitchFitsEverySizeChoiceToTheNextCamera() {
        // the back camera's second video size, then its second picture size; type preview, switch
        choose(open(VideoTestActivity.class, 1, R.id.main_bt_test, R.id.video_test_sv),
                new int[]{R.id.video_test_spinner_resolution}, new int[]{1}, new int[0], new int[0]);
        // open overwrites the shared controller, so the video screen must be closed here or it
        // would never be destroyed.
        closeScreen();
        PhotoTestActivity activity = open(PhotoTestActivity.class, 0, R.id.main_bt_test, R.id.photo_test_sv);
        activity.findViewById(R.id.photo_test_tv_type).performClick();
        choose(activity, new int[]{R.id.photo_test_spinner_resolution}, new int[]{1}, new int[0], new int[0]);
        // Back to preview type before the camera switch, so the switch sees both the picture and
        // the video choices.
        activity.findViewById(R.id.photo_test_tv_type).performClick();
        activity.findViewById(R.id.photo_test_ib_camera_id).performClick();
        closeScreen();

        MainActivity main = MainActivityTest.launch();
        // Type position 1 shows the video size fitted to camera 1; format position 1 shows the
        // picture size.
        MainActivityTest.select(main, R.id.main_spinner_type, 1);
        assertEquals("Camera 1  640 x 480", text(main, R.id.main_tv_settings));
        MainActivityTest.select(main, R.id.main_spinner_format, 1);
        assertEquals("Camera 1  320 x 240", text(main, R.id.main_tv_settings));
    }
}
