/*
 * Starts background video recording once the service's preview surface exists. surfaceCreated
 * applies each supported CameraSettings choice, including video stabilization and, in portrait, a
 * rotation chosen by facing. It then attaches the surface, starts the preview and calls
 * VideoService.startRecording. It creates the timer and handler if missing and schedules a
 * VideoServiceTimerTask, first after 500 ms and then every second. Surface changes and destruction
 * do nothing here.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.selsalia.web.simpleintervalcamerafree.VideoService;

import java.io.IOException;
import java.util.Timer;

/**
 * Configures the camera, starts video recording and schedules the
 * ticker once the camera preview surface has been created.
 *
 * @see VideoService
 */
public class VideoServiceSurfaceCallback implements SurfaceHolder.Callback {

    /**
     * Service whose camera is configured and whose recording and ticker this callback starts.
     */
    public final VideoService service;

    public VideoServiceSurfaceCallback(VideoService service) {
        this.service = service;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.Parameters cameraParams = service.camera.getParameters();
        // The height getter goes to the width argument and the width getter to the height, as in
        // the photo callbacks.
        cameraParams.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
        if (CameraSettings.isCameraType()) {
            cameraParams.setPictureSize(CameraSettings.getPictureHeight(), CameraSettings.getPictureWidth());
        }
        // No autoFocus flag is set here, whatever the focus mode.
        if (CameraSettings.isFocusSupported()) {
            cameraParams.setFocusMode(CameraSettings.getFocusMode());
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
        if (CameraSettings.isStabilizerSupported()) {
            cameraParams.setVideoStabilization(CameraSettings.isStabilizerOn());
        }
        // Rotation is 90 for facing 0 and 270 otherwise, and is set only when isPortrait
        // holds.
        if (CameraSettings.isPortrait()) {
            cameraParams.setRotation(CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);
        }
        // A failure to attach the surface is swallowed and the steps below still run.
        try {
            service.camera.setPreviewDisplay(holder);
        } catch (IOException ignored) {
        }
        service.camera.setParameters(cameraParams);
        service.camera.startPreview();
        service.camera.setErrorCallback(service.errorCallback);
        // Recording starts only after the parameters are applied, the preview runs and the error
        // callback is set.
        VideoService.startRecording(service);
        if (service.timer == null) {
            service.timer = new Timer(true);
        }
        if (service.handler == null) {
            service.handler = new Handler();
        }

        long endTime = System.currentTimeMillis() + CameraSettings.getIntervalMillis() + 5000;
        // False when the interval is 0; passed to the task as hasDeadline with endTime. For
        // example, an interval of 10000 gives an endTime 15000 ms from now.
        boolean focusAllowed = CameraSettings.getIntervalMillis() != 0;
        ImageSaver.recordNextFolder = true;
        VideoService.isRunning = true;
        // startTime is backdated by 55000 ms, so 5 s after this call the elapsed time already
        // reads 60000 ms.
        service.startTime = System.currentTimeMillis() - 55000;
        // First tick comes after 500 ms, then one per second.
        service.timer.schedule(new VideoServiceTimerTask(service, focusAllowed, endTime), 500, 1000);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
