/*
 * Exercises the start screen. It covers reading camera capabilities into CameraSettings and
 * falling back to a stored snapshot, and routing the start button by format, type, duration and
 * screen mode. It also covers gating start on an earned reward and free storage, and storing the
 * reward counters. The static helpers here are shared by the other screen tests: each drives a
 * view, then idles the main looper so posted listener work runs before the next check.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ads.RewardedAd;
import app.camera.AdCounter;
import app.camera.CameraSettings;
import app.camera.MainActivityHolder;
import app.camera.SettingsStore;
import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    static MainActivity launch() {
        // setup runs create, start and resume, so each launch goes through the full start-up that
        // capability and counter checks rely on.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void select(MainActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Idling lets the spinner's posted selection callback run before the caller checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an enabled button of the start screen. */
    static void tap(MainActivity activity, int buttonId) {
        // Asserting enabled first matters because performClick does not check the enabled state
        // itself.
        assertTrue(activity.findViewById(buttonId).isEnabled());
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answer(int which) {
        // Always answers the most recent dialog, so callers answer the one their last tap opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void returnFrom(MainActivity activity, Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Result code 0 returns the started screen as cancelled; the next tap's enabled check then
        // shows the buttons came back on.
        shadowOf(activity).receiveResult(started, 0, null);
    }

    static String capabilities() {
        // deepToString flattens every capability table into one string, so a launch read from
        // cameras and one read from the snapshot can be compared directly.
        return Arrays.deepToString(new Object[]{CameraSettings.cameraNames, CameraSettings.cameraFacings, CameraSettings.previewSizes,
                CameraSettings.pictureSizes, CameraSettings.videoSizes, CameraSettings.focusModes, CameraSettings.exposureValues,
                CameraSettings.exposureOffsets, CameraSettings.exposureSteps, CameraSettings.whiteBalanceValues, CameraSettings.sceneModeValues,
                CameraSettings.colorEffectValues, CameraSettings.zoomValues, CameraSettings.flashValues, CameraSettings.stabilizerSupported,
                CameraSettings.focusNames, CameraSettings.exposureNames, CameraSettings.zoomNames});
    }

    /** A test's own call fills the ad; the ad button earns the reward. */
    static void earnReward(MainActivity activity) {
        // fill makes an ad available; tap then asserts the ad button is enabled before its click
        // grants the reward.
        RewardedAd.fill();
        tap(activity, R.id.main_bt_ad);
    }

    @Test
    public void startScreenShowsCamerasThenReadsSnapshot() {
        MainActivity first = launch();
        // The device stubs report two cameras, and camera 1 has facing 1.
        assertEquals(2, CameraSettings.cameraCount);
        assertEquals(1, CameraSettings.cameraFacings[1]);
        // Packed as width << 16 | height: 640 << 16 | 480 is 41943520.
        assertEquals(Arrays.asList(640 << 16 | 480, 320 << 16 | 240), CameraSettings.previewSizes[0]);
        assertEquals(Arrays.asList(1280 << 16 | 960, 640 << 16 | 480), CameraSettings.pictureSizes[0]);
        assertEquals("Auto", CameraSettings.focusNames[0]);
        assertEquals("-2.0", CameraSettings.exposureNames[0]);
        String shown = first.settingsText.getText().toString();
        // Type 0 ends the settings text with the preview size; type 1 below ends it with the
        // picture size.
        assertTrue(shown, shown.endsWith("640 x 480"));
        select(first, R.id.main_spinner_type, 1);
        assertTrue(first.settingsText.getText().toString().endsWith("1280 x 960"));
        // The full capability string is kept for comparison with the snapshot launch.
        String read = capabilities();

        // No camera answers now: the second launch reads the snapshot and the stored choice.
        ShadowCamera.clearCameraInfo();
        MainActivity second = launch();
        assertEquals(read, capabilities());
        // The type chosen on the first screen, 1, is restored on the second.
        assertEquals(1, ((Spinner) second.findViewById(R.id.main_spinner_type)).getSelectedItemPosition());
        assertTrue(second.settingsText.getText().toString().endsWith("1280 x 960"));
    }

    @Test
    public void startRoutesByFormatTypeDurationAndScreenMode() {
        // The reward is stored, so every fresh launch in the loop can pass the reward check.
        earnReward(launch());
        // format, type, duration position (0..2 are 0.1/0.5/1 s), screen mode radio, started class
        Object[][] routes = {
                {0, 0, 0, R.id.main_rb_screen_display, PhotoPreviewActivity.class},
                {0, 1, 2, R.id.main_rb_screen_hide, PhotoCameraActivity.class},
                {0, 1, 3, R.id.main_rb_screen_display, PhotoWaitActivity.class},
                {1, 0, 0, R.id.main_rb_screen_display, VideoActivity.class},
                {0, 0, 1, R.id.main_rb_background, PhotoPreviewService.class},
                {0, 1, 0, R.id.main_rb_background, PhotoCameraService.class},
                {1, 0, 0, R.id.main_rb_background, VideoService.class}};
        for (Object[] route : routes) {
            // Each route gets a fresh start screen. The display radio is pressed first so every
            // route starts from display mode before its own radio.
            MainActivity activity = launch();
            select(activity, R.id.main_spinner_format, (Integer) route[0]);
            select(activity, R.id.main_spinner_type, (Integer) route[1]);
            select(activity, R.id.main_spinner_duration, (Integer) route[2]);
            activity.findViewById(R.id.main_rb_screen_display).performClick();
            activity.findViewById((Integer) route[3]).performClick();
            if (SettingsStore.isBackgroundMode()) {
                // Background mode brings up a notice dialog that must be accepted before start.
                answer(DialogInterface.BUTTON_POSITIVE);  // the background notice
            }
            tap(activity, R.id.main_bt_start);
            answer(DialogInterface.BUTTON_POSITIVE);
            // Services are found on the application and screens on the activity; the class name
            // suffix decides which.
            Intent next = route[4].toString().endsWith("Service")
                    ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                    : shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) route[4]).getName(), next.getComponent().getClassName());
        }

        // "No" starts nothing and turns the buttons back on; a started screen's result does too.
        MainActivity activity = launch();
        activity.findViewById(R.id.main_rb_screen_display).performClick();
        select(activity, R.id.main_spinner_format, 0);
        tap(activity, R.id.main_bt_start);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Answering no to the start confirmation launches nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(activity, R.id.main_bt_start);
        answer(DialogInterface.BUTTON_POSITIVE);
        // While the started screen is open, the start button stays off until returnFrom delivers
        // its result.
        assertFalse(activity.findViewById(R.id.main_bt_start).isEnabled());
        returnFrom(activity, PhotoPreviewActivity.class);
        // Burst, the test screens and the list (empty here) from their buttons.
        tap(activity, R.id.main_bt_burst);
        returnFrom(activity, BurstActivity.class);
        tap(activity, R.id.main_bt_test);
        returnFrom(activity, PhotoTestActivity.class);
        // Format 1 sends the test button to the video test screen instead of the photo one.
        select(activity, R.id.main_spinner_format, 1);
        tap(activity, R.id.main_bt_test);
        returnFrom(activity, VideoTestActivity.class);
        tap(activity, R.id.main_bt_list);
        // With no saved sessions, the list button shows the empty toast.
        assertEquals(activity.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startChecksRewardThenFreeSpace() throws Exception {
        // Storage is reported full before the screen exists, so its first measurement already sees
        // it.
        Devices.setStorageFull(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // No ad has been filled yet, so the ad button starts disabled.
        assertFalse(activity.findViewById(R.id.main_bt_ad).isEnabled());
        tap(activity, R.id.main_bt_start);
        // Without a reward, start only toasts the ad error and no confirmation dialog appears.
        assertEquals(activity.getString(R.string.ad_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        earnReward(activity);
        tap(activity, R.id.main_bt_start);
        // Once the reward check passes, the free-space check fails the same way.
        assertEquals(activity.getString(R.string.free_space_error_message), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Space again: measured when the screen comes back.
        Devices.setStorageFull(false);
        // Free space is measured again on resume, so a pause and resume picks up the change.
        controller.pause().resume();
        tap(activity, R.id.main_bt_start);
        // Both checks now pass and the confirmation dialog shows.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void rewardRefillsCountersAndWaitsForNextAd() {
        MainActivity activity = launch();
        // All three counters start at zero in a fresh test.
        assertEquals(0, AdCounter.adTakeNumber + AdCounter.adTakeTime + AdCounter.adVideoTime);
        earnReward(activity);
        int reward = MainActivityHolder.REWARD_AMOUNT;
        // The reward sets the take count, take time and video time counters each to REWARD_AMOUNT.
        assertEquals(Arrays.asList(reward, reward, reward), Arrays.asList(AdCounter.adTakeNumber, AdCounter.adTakeTime, AdCounter.adVideoTime));
        // After the reward, launcher is null and the ad button stays off until another ad is
        // filled.
        assertNull(activity.launcher);
        assertFalse(activity.adButton.isEnabled());
        // Stored: a new start screen has them too; the next ad turns the ad button on again.
        AdCounter.adTakeNumber = 0;
        MainActivity again = launch();
        // The field cleared above comes back from storage when the start screen launches.
        assertEquals(reward, AdCounter.adTakeNumber);
        RewardedAd.fill();
        // A newly filled ad turns the button on for a screen that is already open.
        assertTrue(again.adButton.isEnabled());
    }
}
