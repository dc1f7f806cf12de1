package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.PhotoTestActivityTest.choose;
import static com.selsalia.web.simpleintervalcamerafree.PhotoTestActivityTest.open;
import static com.selsalia.web.simpleintervalcamerafree.PhotoTestActivityTest.slide;
import static com.selsalia.web.simpleintervalcamerafree.PhotoTestActivityTest.text;
import static com.selsalia.web.simpleintervalcamerafree.PhotoTestActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;

import app.camera.CameraSettings;
import devicestubs.Devices;
import devicestubs.FakeMediaRecorder;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class VideoTestActivityTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 1, 2, 2, 3000000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    @Test
    public void shortestRecordingPlaysBackAndCloseReturnsToPreview() throws Exception {
        VideoTestActivity activity = open(VideoTestActivity.class, 1, R.id.main_bt_test, R.id.video_test_sv);
        activity.findViewById(R.id.video_test_ib_take).performClick();
        assertEquals(View.INVISIBLE, activity.resolutionSpinner.getVisibility());
        waitUntil(() -> activity.videoView.isPlaying());
        assertEquals(3000, FakeMediaRecorder.recordedLength(activity.outputFile.getPath()));
        assertEquals("tmp.mp4", activity.outputFile.getName());
        assertEquals(View.VISIBLE, activity.previewFrame.getVisibility());
        assertTrue(text(activity, R.id.video_test_tv_size).endsWith("kB"));

        activity.findViewById(R.id.video_test_ib_close).performClick();
        assertEquals(Arrays.asList(View.INVISIBLE, View.GONE, View.VISIBLE, View.VISIBLE),
                Arrays.asList(activity.previewFrame.getVisibility(), activity.videoView.getVisibility(),
                        activity.resolutionSpinner.getVisibility(), activity.takeButton.getVisibility()));
        assertTrue(activity.takeButton.isEnabled());
        assertTrue(shadowOf(activity.camera).isPreviewing());
    }

    @Test
    public void controlsReachCameraAndSwitchRebuildsThemForFront() {
        VideoTestActivity activity = open(VideoTestActivity.class, 1, R.id.main_bt_test, R.id.video_test_sv);
        assertEquals(Arrays.asList("640 x 480 (4:3)", "320 x 240 (4:3)"),
                Arrays.asList(activity.resolutionSpinner.getItemAtPosition(0), activity.resolutionSpinner.getItemAtPosition(1)));
        choose(activity, R.id.video_test_spinner_resolution, 1);
        choose(activity, R.id.video_test_spinner_focus_mode, 2);
        choose(activity, R.id.video_test_spinner_white_balance, 2);
        choose(activity, R.id.video_test_spinner_scene_mode, 4);
        choose(activity, R.id.video_test_spinner_color_effect, 1);
        choose(activity, R.id.video_test_spinner_flash_mode, 3);
        choose(activity, R.id.video_test_spinner_stabilizer, 1);
        choose(activity, R.id.video_test_spinner_quality, 2);
        choose(activity, R.id.video_test_spinner_time, 1);
        slide(activity, R.id.video_test_sb_exposure, 8);
        slide(activity, R.id.video_test_sb_zoom, 2);
        Camera.Parameters p = activity.camera.getParameters();
        assertEquals(Arrays.asList(320, "macro", "fluorescent", "night", "mono", "torch", true, 2, 2),
                Arrays.asList(p.getPreviewSize().width, p.getFocusMode(), p.getWhiteBalance(), p.getSceneMode(),
                        p.getColorEffect(), p.getFlashMode(), p.getVideoStabilization(), p.getExposureCompensation(), p.getZoom()));
        assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(CameraSettings.videoSizeIndex, CameraSettings.qualityIndex, activity.timeIndex));
        assertEquals(activity.getString(R.string.zoom_view, "2.0"), text(activity, R.id.video_test_tv_zoom));

        activity.findViewById(R.id.video_test_ib_camera_id).performClick();
        assertEquals(1, CameraSettings.cameraIndex);
        assertEquals(Arrays.asList(1, 1, 2, 2, 2, 1), Arrays.asList(activity.resolutionSpinner.getCount(),
                activity.focusSpinner.getCount(), activity.whiteBalanceSpinner.getCount(), activity.sceneModeSpinner.getCount(),
                activity.colorEffectSpinner.getCount(), activity.flashSpinner.getCount()));
        assertEquals(activity.getString(R.string.exposure_compensation_view, "0.0"), text(activity, R.id.video_test_tv_exposure_compensation));
        p = activity.camera.getParameters();
        assertEquals(Arrays.asList(320, "fixed", "off", 0), Arrays.asList(p.getPreviewSize().width, p.getFocusMode(), p.getFlashMode(), p.getZoom()));
    }
}
