/*
 * Checks background preview capture, which runs as a service instead of a screen, using helpers
 * shared with the camera service tests. The first test waits for at least three 640x480 frames and
 * checks the overlay and notification. It then presses the overlay's close button and follows the
 * stop: toast, self-stop, hidden button, processing notification text, and after destroy the
 * overlay removed from the window list and the camera released. The second test runs both stop
 * paths that startAndStop offers, with the same intent, checking the running flag and the
 * overlay's removal for each.
 */
package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.assertOverlayAndNotification;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.notification;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.startAndStop;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.startService;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.until;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.windows;
import static com.selsalia.web.simpleintervalcamerafree.PhotoPreviewActivityTest.photos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewServiceTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void backgroundPreviewFramesAreStoredUntilTheCloseButton() {
        ServiceController<PhotoPreviewService> controller =
                startService(PhotoPreviewService.class, PhotoPreviewActivityTest.start(0, 0, R.id.main_rb_background));
        PhotoPreviewService service = controller.get();
        until(() -> photos("width = 640 AND height = 480").size() >= 3);
        assertOverlayAndNotification(service.overlay);

        service.closeButton.performClick();
        assertEquals(service.getString(R.string.background_stop_message), ShadowToast.getTextOfLatestToast());
        // Polled, since the test only continues once the service has called stopSelf.
        until(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(View.GONE, service.closeButton.getVisibility());
        assertEquals(service.getString(R.string.processing),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(photos(null), photos("width = 640 AND height = 480"));
        // The overlay is kept before destroy so its absence from the window list can be checked
        // afterwards.
        View overlay = service.overlay;
        controller.destroy();
        assertFalse(windows().getViews().contains(overlay));
        assertNull(service.camera);
    }

    @Test
    public void stopScreenAndStopButtonStopIt() {
        Intent intent = PhotoPreviewActivityTest.start(0, 0, R.id.main_rb_background);
        // path takes the values 0 and 1 and selects the stop route inside startAndStop.
        for (int path = 0; path < 2; path++) {
            ServiceController<PhotoPreviewService> controller = startAndStop(PhotoPreviewService.class, intent, path);
            assertFalse(PhotoPreviewService.serviceRunning);
            View overlay = controller.get().overlay;
            controller.destroy();
            assertFalse(windows().getViews().contains(overlay));
        }
    }
}
