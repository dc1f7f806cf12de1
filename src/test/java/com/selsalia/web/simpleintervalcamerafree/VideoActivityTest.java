/*
 * Drives the video recording screen on the simulated device. Each test starts recording from the
 * start screen's intent and checks that the recorder is in the recording state. It then ends the
 * recording in one of several ways and checks that the camera and recorder fields are cleared and
 * that each recording is a file in the video list. record() and back() are shared helpers: back()
 * sends the back key and then answers the confirmation dialog through MainActivityTest.answer.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.createSurface;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.startFromMain;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;

import app.camera.AdCounter;
import app.camera.CameraSettings;
import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Before
    public void setUp() {
        // Gives every test fresh camera info, mounted external storage and a new media store, and
        // stops any cameras and recorders a previous test left running.
        Devices.install(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the activity through its full lifecycle and then creates the preview surface. The
     * recorder is expected to be recording right after that, so callers get a controller that is
     * already recording.
     */
    static ActivityController<VideoActivity> record(Intent intent) {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        createSurface(controller.get().previewView);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(controller.get().recorder).getState());
        return controller;
    }

    static void back(VideoActivity activity, int answer) {
        // Calls onKeyDown directly rather than dispatching through the window, then presses a
        // dialog button. The negative answer is expected to keep the activity open and the
        // positive one to finish it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivityTest.answer(answer);
    }

    @Test
    public void recordsFromStartScreenUntilBackAndYes() {
        // With the screen-display option, the recorder takes the 640-pixel width that the back
        // camera and its camcorder profile offer.
        VideoActivity activity = record(startFromMain(1, 0, R.id.main_rb_screen_display)).get();
        assertEquals(640, shadowOf(activity.recorder).getVideoWidth());
        back(activity, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        back(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Finishing clears both fields, so nothing still holds the camera once the screen is gone.
        assertNull(activity.recorder);
        assertNull(activity.camera);
        VideoServiceTest.assertNewestVideoListed(1);
    }

    @Test
    public void deadlineUsageLimitAndLeavingStopIt() {
        // Screen hide: the preview shrinks to nothing.
        Intent intent = startFromMain(1, 0, R.id.main_rb_screen_hide);
        // The shortest total time: 1 s (plus the 5 s start margin).
        CameraSettings.intervals = new int[]{1};
        VideoActivity activity = record(intent).get();
        assertEquals(0, activity.previewView.getLayoutParams().width);
        // until() polls until the activity finishes by itself, here when the 1 s total time runs
        // out.
        until(activity::isFinishing);
        // The first usage check comes about 5 s in.
        CameraSettings.intervals = new int[]{0};
        // With adVideoTime at 1, the usage check is expected to stop the recording and bring the
        // value down to 0.
        AdCounter.adVideoTime = 1;
        VideoActivity limited = record(intent).get();
        until(limited::isFinishing);
        assertEquals(0, AdCounter.adVideoTime);
        // Leaving the screen ends the recording too.
        ActivityController<VideoActivity> controller = record(intent);
        // Pausing has to release the recorder and camera and finish at once, without waiting for
        // any deadline.
        controller.pause();
        assertNull(controller.get().recorder);
        assertNull(controller.get().camera);
        assertTrue(controller.get().isFinishing());
        // Three recordings were made in this test, and each one is expected as a listed file.
        VideoServiceTest.assertNewestVideoListed(3);
        // The first activity, which ended at its deadline, has let go of its recorder as well.
        assertNull(activity.recorder);
    }
}
