package com.selsalia.web.simpleintervalcamerafree;

import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.notification;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.until;
import static com.selsalia.web.simpleintervalcamerafree.PhotoCameraServiceTest.windows;
import static com.selsalia.web.simpleintervalcamerafree.PhotoPreviewActivityTest.photos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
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

import devicestubs.Devices;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewServiceTest {
    @Before
    public void setUp() {
        Devices.install(RuntimeEnvironment.getApplication());
    }

    /** Creates the service and the surface of its overlay. */
    static ServiceController<PhotoPreviewService> startService(Intent intent) {
        ServiceController<PhotoPreviewService> controller =
                Robolectric.buildService(PhotoPreviewService.class, intent).create().startCommand(0, 1);
        PhotoCameraServiceTest.createSurface(controller.get().overlay.findViewById(R.id.service_overlay_sv));
        return controller;
    }

    @Test
    public void backgroundPreviewFramesAreStoredUntilTheCloseButton() {
        ServiceController<PhotoPreviewService> controller =
                startService(PhotoPreviewActivityTest.start(0, 0, R.id.main_rb_background));
        PhotoPreviewService service = controller.get();
        until(() -> photos("width = 640 AND height = 480").size() >= 3);
        assertTrue(windows().getViews().contains(service.overlay));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(app.camera.SettingsStore.gravityValues[8], params.gravity);
        assertEquals(ServiceFinishActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

        service.closeButton.performClick();
        assertEquals(service.getString(R.string.background_stop_message), ShadowToast.getTextOfLatestToast());
        until(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(View.GONE, service.closeButton.getVisibility());
        assertEquals(service.getString(R.string.processing),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(photos(null), photos("width = 640 AND height = 480"));
        View overlay = service.overlay;
        controller.destroy();
        assertFalse(windows().getViews().contains(overlay));
        assertNull(service.camera);
    }

    @Test
    public void stopScreenAndStopButtonStopIt() {
        Intent intent = PhotoPreviewActivityTest.start(0, 0, R.id.main_rb_background);
        for (int path = 0; path < 2; path++) {
            ServiceController<PhotoPreviewService> controller = startService(intent);
            if (path == 0) {
                // The notification's tap.
                Robolectric.buildActivity(ServiceFinishActivity.class).create();
                assertEquals(controller.get().getString(R.string.background_stop_message), ShadowToast.getTextOfLatestToast());
            } else {
                MainActivityTest.launch().findViewById(R.id.main_bt_stop).performClick();
            }
            assertFalse(PhotoPreviewService.cameraReady);
            until(() -> shadowOf(controller.get()).isStoppedBySelf());
            View overlay = controller.get().overlay;
            controller.destroy();
            assertFalse(windows().getViews().contains(overlay));
        }
    }
}
