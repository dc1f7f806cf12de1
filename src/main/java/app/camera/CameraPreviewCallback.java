/*
 * Starts interval capture once the preview surface exists. It copies the stored CameraSettings
 * values into the camera parameters, setting each optional feature only when CameraSettings
 * reports it supported, and sizes the SurfaceView to fit the preview aspect ratio or collapses it.
 * It then starts the preview, resets the capture fields on PhotoCameraActivity and schedules a
 * CaptureTimerTask on the activity's timer. All state is shared through the activity's public
 * fields and the static CameraSettings, SettingsStore, FolderListStore and ImageSaver;
 * surfaceChanged and surfaceDestroyed do nothing.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selsalia.web.simpleintervalcamerafree.PhotoCameraActivity;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.concurrent.Executors;

/**
 * SurfaceHolder callback for the preview SurfaceView in PhotoCameraActivity.
 */
public class CameraPreviewCallback implements SurfaceHolder.Callback {
    /**
     * Owning activity whose camera, timer, handler and capture fields surfaceCreated reads and
     * overwrites.
     */
    public final PhotoCameraActivity activity;
    /**
     * Preview view whose layout size surfaceCreated replaces.
     */
    public final SurfaceView surfaceView;

    /**
     * @param activity the owning PhotoCameraActivity
     * @param surfaceView the SurfaceView whose holder triggered this callback
     */
    public CameraPreviewCallback(PhotoCameraActivity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
    }

    /**
     * No-op.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * No-op.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Configures and starts the camera preview when the surface is created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Every change below is made on this one parameters object, which is applied to the camera
        // in a single setParameters call after the layout is updated.
        Camera.Parameters params = activity.camera.getParameters();
        params.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
        if (CameraSettings.isCameraType()) {
            // Picture size is set only for the camera type.
            params.setPictureSize(CameraSettings.getPictureHeight(), CameraSettings.getPictureWidth());
        }
        // autoFocus is reset on every call and becomes true only for auto or macro focus.
        activity.autoFocus = false;
        if (CameraSettings.isFocusSupported()) {
            params.setFocusMode(CameraSettings.getFocusMode());
            if (CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)
                    || CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                activity.autoFocus = true;
            }
        }
        if (CameraSettings.isExposureSupported()) {
            params.setExposureCompensation(CameraSettings.getExposureValue());
        }
        if (CameraSettings.isWhiteBalanceSupported()) {
            params.setWhiteBalance(CameraSettings.getWhiteBalance());
        }
        if (CameraSettings.isSceneModeSupported()) {
            params.setSceneMode(CameraSettings.getSceneMode());
        }
        if (CameraSettings.isColorEffectSupported()) {
            params.setColorEffect(CameraSettings.getColorEffect());
        }
        if (CameraSettings.isZoomSupported()) {
            params.setZoom(CameraSettings.zoomIndex);
        }
        if (CameraSettings.isFlashSupported()) {
            params.setFlashMode(CameraSettings.getFlashMode());
        }
        if (CameraSettings.isPortrait()) {
            // Only portrait sets a JPEG rotation: 90 for the back camera and 270 otherwise;
            // landscape leaves the camera's current rotation as it is.
            params.setRotation((CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) ? 90 : 270);
        }
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // In screen-hide mode the view is collapsed to 0 by 0, and the preview is still started
        // below.
        if (SettingsStore.isScreenHideMode()) {
            layoutParams.width = 0;
            layoutParams.height = 0;
        } else {
            int width = surfaceView.getWidth();
            int height = surfaceView.getHeight();
            // Takes the smaller scale so both sides fit. With a 1080x1920 view, previewHeight 480
            // and previewWidth 640, the ratios are 2.25 and 3.0, so the view becomes 1080x1440.
            float ratio = Math.min((float) width / CameraSettings.getPreviewHeight(), (float) height / CameraSettings.getPreviewWidth());
            layoutParams.width = (int) (CameraSettings.getPreviewHeight() * ratio);
            layoutParams.height = (int) (CameraSettings.getPreviewWidth() * ratio);
        }
        surfaceView.setLayoutParams(layoutParams);
        activity.camera.setParameters(params);
        try {
            activity.camera.setPreviewDisplay(holder);
        } catch (Exception e) {
        }
        activity.camera.startPreview();
        activity.camera.setErrorCallback(activity.errorCallback);
        // Timer and handler are created only once and reused when the surface is created again.
        // Timer(true) runs on a daemon thread.
        if (activity.timer == null) {
            activity.timer = new Timer(true);
        }
        if (activity.handler == null) {
            activity.handler = new Handler();
        }
        // hasOldFolders starts from SettingsStore.deleteOldFiles and is then replaced by the loadList result.
        activity.hasOldFolders = SettingsStore.deleteOldFiles;
        if (activity.hasOldFolders) {
            activity.hasOldFolders = FolderListStore.loadList();
            activity.cleanupDone = true;
            activity.freeSpaceMb = 1000;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The first timed capture is due one interval plus 5000 ms from now. For example, an
        // interval of 10000 puts it 15 s ahead. An interval of 0 makes the run untimed.
        long startTime = System.currentTimeMillis() + CameraSettings.getIntervalMillis() + 5000;
        boolean timed = (CameraSettings.getIntervalMillis() != 0);
        activity.dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        ImageSaver.recordNextFolder = true;
        activity.captureEnabled = true;
        activity.running = true;
        activity.previewReady = true;
        activity.storageCheckTick = 0;
        // A new pool of three worker threads is created on every call.
        activity.executor = Executors.newFixedThreadPool(3);
        activity.lastCaptureTime = System.currentTimeMillis();
        activity.captureCount = 0;
        activity.maxCaptures = 0;
        // The task first runs after 500 ms and then runs every 1000 ms with the timed flag and
        // startTime computed above.
        activity.timer.schedule(new CaptureTimerTask(activity, timed, startTime), 500, 1000);
    }
}
