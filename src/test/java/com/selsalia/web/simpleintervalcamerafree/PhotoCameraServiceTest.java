/*
 * Runs the background photo service under Robolectric. The start screen yields the service intent;
 * the test builds the service, creates the surface of the overlay it added to the window manager,
 * and polls real time while the service's timers save JPEGs. Checks cover the overlay's window
 * type and position and the notification's target. They also cover stopping through the close
 * button, the stop screen, the start screen, a total-time deadline, a spent take counter and full
 * storage, and capture surviving a refused shot. Settings and counters are static fields, so
 * values one test or path sets carry into later services.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.camera.AdCounter;
import app.camera.CameraSettings;
import app.camera.SettingsStore;
import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class PhotoCameraServiceTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    /**
     * Start screen with a reward earned: chooses format and type (0.1 s, no total limit), the
     * screen mode radio and the overlay position, taps start and yes. Returns what it started.
     */
    static Intent startFromMain(int format, int type, int screenRadio) {
        MainActivity activity = MainActivityTest.launch();
        // The reward is earned first so that start passes its reward check.
        MainActivityTest.earnReward(activity);
        MainActivityTest.select(activity, R.id.main_spinner_format, format);
        MainActivityTest.select(activity, R.id.main_spinner_type, type);
        // Position 8 is what assertOverlayAndNotification later checks against gravityValues[8].
        MainActivityTest.select(activity, R.id.main_spinner_position, 8);
        activity.findViewById(screenRadio).performClick();
        if (SettingsStore.isBackgroundMode()) {
            MainActivityTest.answer(DialogInterface.BUTTON_POSITIVE);
        }
        MainActivityTest.tap(activity, R.id.main_bt_start);
        MainActivityTest.answer(DialogInterface.BUTTON_POSITIVE);
        // A background start shows up on the application as a service; a display start shows up on
        // the activity as a screen.
        return SettingsStore.isBackgroundMode()
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                : shadowOf(activity).getNextStartedActivity();
    }

    /** Robolectric never creates surfaces: the test does, as the window would. */
    static void createSurface(SurfaceView view) {
        // Each registered callback gets surfaceCreated with the view's own holder, as on a device
        // when the surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /** Lets the timers tick (real time) and runs what they post, until the condition holds. */
    static void until(BooleanSupplier condition) {
        // 300 rounds of 50 ms cap the wait near 15 s; an interrupt fails the test instead of being
        // swallowed.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static ShadowWindowManagerImpl windows() {
        // The shadow exposes the views added through the window manager, where the overlay is
        // found.
        return (ShadowWindowManagerImpl) shadowOf((WindowManager) RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
    }

    static Notification notification() {
        // The service's notification is looked up by id 1.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** Creates the service and the surface of the overlay it added. */
    static <T extends Service> ServiceController<T> startService(Class<T> serviceClass, Intent intent) {
        // onStartCommand is called with flags 0 and start id 1.
        ServiceController<T> controller = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
        List<View> views = windows().getViews();
        // The last window view is the overlay this service just added, and its surface view gets
        // its surface here.
        createSurface(views.get(views.size() - 1).findViewById(R.id.service_overlay_sv));
        return controller;
    }

    /**
     * Starts the service and stops it from the stop screen (path 0, the notification's tap) or the
     * start screen's stop button (path 1); on other paths it stops by itself. Waits until it has.
     */
    static <T extends Service> ServiceController<T> startAndStop(Class<T> serviceClass, Intent intent, int path) {
        ServiceController<T> controller = startService(serviceClass, intent);
        T service = controller.get();
        if (path == 0) {
            // Path 0: creating the stop screen stops the service and toasts the stop message.
            Robolectric.buildActivity(ServiceFinishActivity.class).create();
            assertEquals(service.getString(R.string.background_stop_message), ShadowToast.getTextOfLatestToast());
        } else if (path == 1) {
            // Path 1: the stop button of a newly launched start screen.
            MainActivityTest.launch().findViewById(R.id.main_bt_stop).performClick();
        }
        // Every path, including paths 2 to 4 where nothing is pressed, must end in stopSelf within
        // the wait.
        until(() -> shadowOf(service).isStoppedBySelf());
        return controller;
    }

    /** The overlay sits where the start screen put it; the notification leads to the stop screen. */
    static void assertOverlayAndNotification(View overlay) {
        assertTrue(windows().getViews().contains(overlay));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // gravityValues[8] corresponds to position 8 chosen in startFromMain.
        assertEquals(SettingsStore.gravityValues[8], params.gravity);
        assertEquals(ServiceFinishActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    static int jpegRows() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"width", "height"}, "width = 1280 AND height = 960", null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void backgroundPicturesAreSavedUntilTheCloseButton() {
        // A background start with format 0 and type 1.
        Intent intent = startFromMain(0, 1, R.id.main_rb_background);
        ServiceController<PhotoCameraService> controller = startService(PhotoCameraService.class, intent);
        PhotoCameraService service = controller.get();
        until(() -> jpegRows() >= 2);
        assertOverlayAndNotification(service.overlay);

        // The first close press stops capture and toasts the stop message.
        service.closeButton.performClick();
        assertEquals(service.getString(R.string.background_stop_message), ShadowToast.getTextOfLatestToast());
        until(() -> shadowOf(service).isStoppedBySelf());
        // Once stopped, the close button is hidden and the notification text changes to the finish
        // message.
        assertEquals(View.GONE, service.closeButton.getVisibility());
        assertEquals(service.getString(R.string.background_finish_message),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A second press on the hidden button gives the finish message.
        service.closeButton.performClick();
        assertEquals(service.getString(R.string.background_finish_message), ShadowToast.getTextOfLatestToast());
        View overlay = service.overlay;
        // Destroying the service removes the overlay window and releases the camera.
        controller.destroy();
        assertFalse(windows().getViews().contains(overlay));
        assertNull(service.camera);
    }

    /** A shot the camera refuses (no preview) is skipped; capture goes on once the preview runs. */
    @Test
    public void captureGoesOnAfterAFailedShot() throws Exception {
        Intent intent = startFromMain(0, 1, R.id.main_rb_background);
        // The focus choice is set before the service starts, because the service reads settings
        // when it starts.
        CameraSettings.setFocusIndex(1);
        ServiceController<PhotoCameraService> controller = startService(PhotoCameraService.class, intent);
        PhotoCameraService service = controller.get();
        until(() -> jpegRows() >= 1);
        // With the preview stopped, shots fail; the 300 ms pause and idle let some of them run and
        // be skipped.
        service.camera.stopPreview();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are counted after the failures, so two new rows prove that capture resumed.
        int rows = jpegRows();
        service.camera.startPreview();
        until(() -> jpegRows() >= rows + 2);
        controller.destroy();
    }

    /** The top-centre position centres the overlay across the top. */
    @Test
    public void topCenterPositionCentersTheOverlay() {
        Intent intent = startFromMain(0, 1, R.id.main_rb_background);
        // The position is changed on a new start screen after the intent was made, so the service
        // reads it from settings at start, not from the intent.
        MainActivityTest.select(MainActivityTest.launch(), R.id.main_spinner_position, 1);
        ServiceController<PhotoCameraService> controller = startService(PhotoCameraService.class, intent);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                ((WindowManager.LayoutParams) controller.get().overlay.getLayoutParams()).gravity);
        controller.destroy();
    }

    @Test
    public void stopScreenStopButtonDeadlineUsageLimitAndFullStorageStopIt() throws Exception {
        Intent intent = startFromMain(0, 1, R.id.main_rb_background);
        // Paths 0 to 4 stop the service in different ways, and settings a path changes stay for
        // the later paths.
        for (int path = 0; path < 5; path++) {
            if (path == 2) {
                // The shortest total time: 1 s (plus the 5 s start margin).
                CameraSettings.intervals = new int[]{1};
                CameraSettings.intervalIndex = 0;
            } else if (path == 3) {
                CameraSettings.intervals = new int[]{0};
                // With one take left, path 3 stops on the usage limit, shown below by the counter
                // reaching 0.
                AdCounter.adTakeNumber = 1;
            } else if (path == 4) {
                // Free space is read every tenth capture.
                AdCounter.adTakeNumber = 1000;
                // Storage is full while plenty of takes remain, so only the free-space check can
                // stop this run.
                Devices.setStorageFull(true);
            }
            ServiceController<PhotoCameraService> controller = startAndStop(PhotoCameraService.class, intent, path);
            // Each stopped service leaves the running flag cleared.
            assertFalse(PhotoCameraService.serviceRunning);
            controller.destroy();
            if (path == 3) {
                assertEquals(0, AdCounter.adTakeNumber);
            }
        }
        // Storage is restored, and the photos saved by the earlier paths must still be present.
        Devices.setStorageFull(false);
        assertTrue(jpegRows() > 0);
    }
}
