/*
 * Tests the video test screen, where camera controls are tried out and a short clip is recorded
 * and played back. It uses ScreenTesting helpers: open() is given the screen class, the start
 * screen's button id and the preview view id; list() lets several values be compared in one
 * assertion; choose() sets spinner positions and seek-bar values.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import org.junit.Test;

import app.camera.CameraSettings;
import devicestubs.FakeMediaRecorder;

public class VideoTestActivityTest extends ScreenTesting {
    @Test
    public void shortestRecordingPlaysBackAndCloseReturnsToPreview() throws Exception {
        VideoTestActivity activity = open(VideoTestActivity.class, 1, R.id.main_bt_test, R.id.video_test_sv);
        // The resolution spinner is hidden while recording.
        activity.findViewById(R.id.video_test_ib_take).performClick();
        assertEquals(View.INVISIBLE, activity.resolutionSpinner.getVisibility());
        // Polls until the recorded clip is playing back.
        waitUntil(() -> activity.videoView.isPlaying());
        // The clip goes to tmp.mp4 with a recorded length of 3000, and the preview frame stays
        // visible during playback.
        assertEquals(list("tmp.mp4", 3000, View.VISIBLE), list(activity.outputFile.getName(),
                FakeMediaRecorder.recordedLength(activity.outputFile.getPath()), activity.previewFrame.getVisibility()));
        assertTrue(text(activity, R.id.video_test_tv_size).endsWith("kB"));

        // Closing playback hides the video, brings the controls back, re-enables the take button
        // and restarts the camera preview.
        activity.findViewById(R.id.video_test_ib_close).performClick();
        assertEquals(list(View.INVISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, true, true),
                list(activity.previewFrame.getVisibility(), activity.videoView.getVisibility(), activity.resolutionSpinner.getVisibility(),
                        activity.takeButton.getVisibility(), activity.takeButton.isEnabled(), shadowOf(activity.camera).isPreviewing()));
    }

    @Test
    public void cameraSwitchToABusyCameraClosesScreen() {
        VideoTestActivity activity = open(VideoTestActivity.class, 1, R.id.main_bt_test, R.id.video_test_sv);
        // Shared ScreenTesting check that switching to a busy camera closes the screen; the
        // supplier reads the camera field after the switch.
        assertBusyCameraCloses(activity, R.id.video_test_ib_camera_id, () -> activity.camera);
    }

    @Test
    public void controlsReachCameraAndSwitchRebuildsThemForFront() {
        VideoTestActivity activity = open(VideoTestActivity.class, 1, R.id.main_bt_test, R.id.video_test_sv);
        // Spinner ids pair with positions by index, and the seek bars follow with exposure 8 and
        // zoom 2.
        choose(activity, new int[]{R.id.video_test_spinner_resolution, R.id.video_test_spinner_focus_mode,
                        R.id.video_test_spinner_white_balance, R.id.video_test_spinner_scene_mode,
                        R.id.video_test_spinner_color_effect, R.id.video_test_spinner_flash_mode, R.id.video_test_spinner_stabilizer,
                        R.id.video_test_spinner_quality, R.id.video_test_spinner_time}, new int[]{1, 2, 2, 4, 1, 3, 1, 2, 1},
                new int[]{R.id.video_test_sb_exposure, R.id.video_test_sb_zoom}, new int[]{8, 2});
        Camera.Parameters p = activity.camera.getParameters();
        // Position 1 of the back camera's preview sizes (640x480, 320x240) gives 320. Exposure bar
        // 8 gives compensation 2, which fits a bar that starts at the minimum of -6.
        assertEquals(list(320, "macro", "fluorescent", "night", "mono", "torch", true, 2, 2), list(p.getPreviewSize().width,
                p.getFocusMode(), p.getWhiteBalance(), p.getSceneMode(), p.getColorEffect(), p.getFlashMode(),
                p.getVideoStabilization(), p.getExposureCompensation(), p.getZoom()));
        assertEquals(list(1, 2, 1), list(CameraSettings.videoSizeIndex, CameraSettings.qualityIndex, activity.timeIndex));

        activity.findViewById(R.id.video_test_ib_camera_id).performClick();
        p = activity.camera.getParameters();
        // The front camera offers 1 size, 1 focus mode, 2 white balances, 2 scenes, 2 effects and
        // 1 flash mode, so the spinners are rebuilt with those counts. Its settings fall back to a
        // 320 preview, fixed focus, flash off and zoom 0.
        assertEquals(list(1, 1, 1, 2, 2, 2, 1, 320, "fixed", "off", 0), list(CameraSettings.cameraIndex,
                activity.resolutionSpinner.getCount(), activity.focusSpinner.getCount(), activity.whiteBalanceSpinner.getCount(),
                activity.sceneModeSpinner.getCount(), activity.colorEffectSpinner.getCount(), activity.flashSpinner.getCount(),
                p.getPreviewSize().width, p.getFocusMode(), p.getFlashMode(), p.getZoom()));
    }
}
