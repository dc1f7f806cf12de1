package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Executors;

/**
 * Configures the camera and starts the capture loop once the
 * camera preview surface has been created.
 *
 * @see PhotoPreviewService
 */
public class PhotoPreviewServiceSurfaceCallback implements SurfaceHolder.Callback {

    public final PhotoPreviewService service;

    public PhotoPreviewServiceSurfaceCallback(PhotoPreviewService service) {
        this.service = service;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.Parameters cameraParams = service.camera.getParameters();
        // Width and height are passed swapped, as in the activity callback.
        cameraParams.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
        if (CameraSettings.isVideoType()) {
            cameraParams.setPictureSize(CameraSettings.getPictureHeight(), CameraSettings.getPictureWidth());
        }
        service.hasStarted = false;
        if (CameraSettings.isFocusSupported()) {
            cameraParams.setFocusMode(CameraSettings.getFocusMode());
            if (CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                service.hasStarted = true;
            }
        }
        if (CameraSettings.isExposureSupported()) {
            cameraParams.setExposureCompensation(CameraSettings.getExposureValue());
        }
        if (CameraSettings.isWhiteBalanceSupported()) {
            cameraParams.setWhiteBalance(CameraSettings.getWhiteBalance());
        }
        if (CameraSettings.isSceneModeSupported()) {
            cameraParams.setSceneMode(CameraSettings.getSceneMode());
        }
        if (CameraSettings.isColorEffectSupported()) {
            cameraParams.setColorEffect(CameraSettings.getColorEffect());
        }
        if (CameraSettings.isZoomSupported()) {
            cameraParams.setZoom(CameraSettings.zoomIndex);
        }
        if (CameraSettings.isFlashSupported()) {
            cameraParams.setFlashMode(CameraSettings.getFlashMode());
        }
        // Here the preview display is attached before the parameters are set. A failing attach is
        // swallowed.
        try {
            service.camera.setPreviewDisplay(holder);
        } catch (IOException ignored) {
        }
        service.camera.setParameters(cameraParams);
        service.camera.startPreview();
        service.camera.setErrorCallback(service.errorCallback);
        if (service.timer == null) {
            service.timer = new Timer(true);
        }
        if (service.handler == null) {
            service.handler = new Handler();
        }
        if (SettingsStore.enabled) {
            service.mediaScanning = FolderListStore.loadList();
            service.cleanupDone = true;
            service.retryDelayMs = 1000;
        } else {
            service.mediaScanning = false;
        }
        // Example: a 10000 ms interval sets the timeout to now + 15000. A zero interval disables
        // autofocus.
        long timeoutMs = System.currentTimeMillis() + CameraSettings.getIntervalMillis() + 5000;
        boolean useAutoFocus = CameraSettings.getIntervalMillis() != 0;
        service.outputDir = service.getFilesDir();
        service.nameFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        ImageSaver.pendingNotify = true;
        PhotoPreviewService.cameraReady = true;
        service.frameReady = true;
        service.overlayReady = true;
        service.saveExecutor = Executors.newFixedThreadPool(2);
        // The preset durations tick every 100 ms, any other duration every second
        int tickPeriodMs = 1000;
        // elapsedMs first takes the duration itself. Only the three presets replace it and tick
        // every 100 ms.
        switch ((int) (service.elapsedMs = (long) CameraSettings.getDurationMillis())) {
            case -10000:
                service.elapsedMs = 100;
                tickPeriodMs = 100;
                break;
            case -5000:
                service.elapsedMs = 500;
                tickPeriodMs = 100;
                break;
            case 0:
                service.elapsedMs = 1000;
                tickPeriodMs = 100;
                break;
        }
        // Example: duration 30000 gives startTime = now − 30000, elapsedMs = 29995 and a 1000 ms
        // tick. Preset −5000 gives now − 500 and 495.
        service.startTime = System.currentTimeMillis() - service.elapsedMs;
        service.elapsedMs -= 5;
        service.pendingSize = 0;
        service.captureCount = 0;
        service.savedNames = new ArrayList<>();
        service.savedFlags = new ArrayList<>();
        service.savedCount = 0;
        service.loadedCount = 0;
        service.pendingLoads = 0;
        service.expectedSize = -1;
        service.frameCount = 0;
        service.loadExecutor = Executors.newFixedThreadPool(5);
        service.startedAt = System.currentTimeMillis();
        service.pendingTick = 0;
        service.lastTick = 0;
        // The first tick comes after 500 ms, then one every tickPeriodMs.
        service.timer.schedule(new PhotoPreviewServiceTimerTask(service, useAutoFocus, timeoutMs), 500, tickPeriodMs);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
