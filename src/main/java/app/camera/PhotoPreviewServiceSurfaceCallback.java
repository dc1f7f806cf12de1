/*
 * Starts background photo capture once the service's preview surface exists. surfaceCreated copies
 * each saved CameraSettings choice the camera supports into its parameters, attaches the surface
 * and starts the preview. It then resets the service's capture, save and load state and creates
 * its executors. It ends by scheduling a PhotoPreviewServiceTimerTask on the service timer, first
 * after 500 ms, with a period of 100 ms for the three preset durations and 1000 ms otherwise.
 * Surface changes and destruction do nothing here.
 */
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

    /**
     * Service whose camera, timer, handler and capture fields this callback sets up.
     */
    public final PhotoPreviewService service;

    public PhotoPreviewServiceSurfaceCallback(PhotoPreviewService service) {
        this.service = service;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.Parameters cameraParams = service.camera.getParameters();
        // getPreviewHeight goes in the width argument and getPreviewWidth in the height argument;
        // picture size below follows the same order.
        cameraParams.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
        if (CameraSettings.isCameraType()) {
            cameraParams.setPictureSize(CameraSettings.getPictureHeight(), CameraSettings.getPictureWidth());
        }
        // Cleared first so it ends true only for auto or macro focus, and stays false when focus
        // isn't supported.
        service.autoFocus = false;
        if (CameraSettings.isFocusSupported()) {
            cameraParams.setFocusMode(CameraSettings.getFocusMode());
            if (CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                service.autoFocus = true;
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
        // A failure to attach the surface is swallowed; the parameters are still applied and the
        // preview still started.
        try {
            service.camera.setPreviewDisplay(holder);
        } catch (IOException ignored) {
        }
        service.camera.setParameters(cameraParams);
        service.camera.startPreview();
        service.camera.setErrorCallback(service.errorCallback);
        // Timer and handler are made only when absent, so a later surface creation reuses them.
        // The timer runs on a daemon thread, and the handler binds to the calling thread's looper.
        if (service.timer == null) {
            service.timer = new Timer(true);
        }
        if (service.handler == null) {
            service.handler = new Handler();
        }
        if (SettingsStore.deleteOldFiles) {
            // With deleteOldFiles set, the folder list is loaded and freeSpaceMb starts at 1000
            // instead of being measured here.
            service.hasOldFolders = FolderListStore.loadList();
            service.cleanupDone = true;
            service.freeSpaceMb = 1000;
        } else {
            service.hasOldFolders = false;
        }
        // Example: an interval of 60000 ms gives a deadline 65000 ms from now.
        long timeoutMs = System.currentTimeMillis() + CameraSettings.getIntervalMillis() + 5000;
        // False only for interval 0; passed to the task as hasDeadline together with timeoutMs.
        boolean useAutoFocus = CameraSettings.getIntervalMillis() != 0;
        service.outputDir = service.getFilesDir();
        // The pattern yields 17 digits per name, year first and milliseconds last, with no
        // separators.
        service.nameFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        ImageSaver.recordNextFolder = true;
        PhotoPreviewService.serviceRunning = true;
        service.frameReady = true;
        service.stopNoticePending = true;
        // Two save threads here and five load threads below; both pools are created anew on every
        // surface creation.
        service.saveExecutor = Executors.newFixedThreadPool(2);
        // The preset durations tick every 100 ms, any other duration every second
        int tickPeriodMs = 1000;
        // intervalMs first takes the duration itself. Only the three presets replace it and tick
        // every 100 ms.
        switch ((int) (service.intervalMs = CameraSettings.getDurationMillis())) {
            case -10000:
                service.intervalMs = 100;
                tickPeriodMs = 100;
                break;
            case -5000:
                service.intervalMs = 500;
                tickPeriodMs = 100;
                break;
            case 0:
                service.intervalMs = 1000;
                tickPeriodMs = 100;
                break;
        }
        // Example: duration 30000 gives lastCaptureTime = now − 30000, intervalMs = 29995 and a 1000 ms
        // tick. Preset −5000 gives now − 500 and 495.
        service.lastCaptureTime = System.currentTimeMillis() - service.intervalMs;
        service.intervalMs -= 5;
        service.backlogEmptySince = 0;
        service.storageCheckTick = 0;
        service.savedNames = new ArrayList<>();
        service.savedFlags = new ArrayList<>();
        service.savedCount = 0;
        service.loadedCount = 0;
        service.pendingLoads = 0;
        service.expectedSize = -1;
        service.nextLoadIndex = 0;
        service.loadExecutor = Executors.newFixedThreadPool(5);
        service.startedAt = System.currentTimeMillis();
        service.pendingTick = 0;
        service.lastTick = 0;
        // First tick comes 500 ms after this call, then one every tickPeriodMs.
        service.timer.schedule(new PhotoPreviewServiceTimerTask(service, useAutoFocus, timeoutMs), 500, tickPeriodMs);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
