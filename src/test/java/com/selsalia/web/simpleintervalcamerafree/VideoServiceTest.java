/*
 * Checks the background recording service. Started with the start screen's background option, it
 * must record with the chosen size, bit rate and MPEG-4 format while its overlay and notification
 * show. It must then stop, either through the overlay's close button or through each of the four
 * paths that PhotoCameraServiceTest.startAndStop drives, and each stop leaves a finished file in
 * the video list. assertNewestVideoListed is shared with VideoActivityTest and reads that list
 * through FolderListStore, the same store the list screen uses.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.assertOverlayAndNotification;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.startFromMain;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.startAndStop;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.startService;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.until;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.camera.AdCounter;
import app.camera.CameraSettings;
import app.camera.FolderListStore;
import devicestubs.Devices;
import devicestubs.FakeMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    /**
     * The video list as the list screen loads it: the newest entry is a finished recording in the
     * app's movies folder, named by the timestamp the list shows as its date.
     */
    static void assertNewestVideoListed(int count) {
        // Set before loadList; the assertions below then read the result back from the static
        // fields listSize, labels, orderedNames and dateLabels.
        FolderListStore.prefIndex = 1;
        assertTrue(FolderListStore.loadList());
        assertEquals(count, FolderListStore.listSize);
        // labels holds the full file path, while orderedNames holds the bare timestamp name
        // without the .mp4 extension.
        File file = new File(FolderListStore.labels[0]);
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES), file.getParentFile());
        assertEquals(FolderListStore.orderedNames[0] + ".mp4", file.getName());
        assertEquals(FolderListStore.formatTimestamp(FolderListStore.orderedNames[0]), FolderListStore.dateLabels[0]);
        // The simulated recorder keeps a recorded length for each output path; a value above zero
        // shows that data went into this very file.
        assertTrue(FakeMediaRecorder.recordedLength(file.getPath()) > 0);
    }

    @Test
    public void backgroundRecordingLandsInTheVideoList() {
        Intent intent = startFromMain(1, 0, R.id.main_rb_background);
        ServiceController<VideoService> controller = startService(VideoService.class, intent);
        VideoService service = controller.get();
        // Recording with the chosen size and quality while the overlay and notification show.
        ShadowMediaRecorder recorder = shadowOf(service.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // 640 by 480 matches the back camera's high-quality camcorder profile that Devices
        // installs.
        assertEquals(640, recorder.getVideoWidth());
        assertEquals(480, recorder.getVideoHeight());
        // The bit rate comes from CameraSettings, not from the profile's 3000000.
        assertEquals(CameraSettings.getVideoBitRate(), recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertOverlayAndNotification(service.overlay);

        // The first close tap stops the recording and shows the stop message; the service then
        // stops itself, with the recorder and camera already cleared.
        service.overlay.findViewById(R.id.service_overlay_ib_close).performClick();
        assertEquals(service.getString(R.string.background_stop_message), ShadowToast.getTextOfLatestToast());
        until(() -> shadowOf(service).isStoppedBySelf());
        assertNull(service.recorder);
        assertNull(service.camera);
        assertNewestVideoListed(1);
        // A second tap on the overlay, which is still shown, gives the finish message instead,
        // because the recording is already over.
        service.overlay.findViewById(R.id.service_overlay_ib_close).performClick();
        assertEquals(service.getString(R.string.background_finish_message), ShadowToast.getTextOfLatestToast());
        // The overlay is kept in a local first because destroy is expected to take it out of the
        // window manager.
        View overlay = service.overlay;
        controller.destroy();
        assertFalse(windows().getViews().contains(overlay));
    }

    @Test
    public void stopScreenStopButtonDeadlineAndUsageLimitStopIt() {
        Intent intent = startFromMain(1, 0, R.id.main_rb_background);
        // Paths 2 and 3 change the settings before starting, so that the stop comes from the
        // total-time deadline and from the usage limit.
        for (int path = 0; path < 4; path++) {
            if (path == 2) {
                // The shortest total time: 1 s (plus the 5 s start margin).
                CameraSettings.intervals = new int[]{1};
                CameraSettings.intervalIndex = 0;
            } else if (path == 3) {
                // The first usage check comes about 5 s in.
                CameraSettings.intervals = new int[]{0};
                AdCounter.adVideoTime = 1;
            }
            ServiceController<VideoService> controller = startAndStop(VideoService.class, intent, path);
            // isRunning is static, so every stop path has to clear it before the next start.
            assertFalse(VideoService.isRunning);
            assertNull(controller.get().recorder);
            controller.destroy();
        }
        // Only path 3 drew on the ad time, taking it from 1 down to 0.
        assertEquals(0, AdCounter.adVideoTime);
        // Four stops leave four files.
        assertNewestVideoListed(4);
    }
}
