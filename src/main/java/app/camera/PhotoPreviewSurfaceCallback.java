/*
 * Starts on-screen photo capture once the activity's preview surface exists. surfaceCreated
 * applies each supported CameraSettings choice to the camera parameters and sizes the SurfaceView
 * to the preview's aspect ratio, or to nothing in screen-hide mode. It then attaches the surface
 * and starts the preview. It keeps the screen on, resets the activity's capture, save and load
 * state, and creates its executors. Last, it schedules a PhotoPreviewTimerTask on the activity
 * timer, first after 500 ms and then every 100 ms. Surface changes and destruction do nothing
 * here.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Executors;

/**
 * Configures camera parameters and initialises photo capture state
 * once the preview surface is available.
 *
 * @see PhotoPreviewActivity
 */
public class PhotoPreviewSurfaceCallback implements SurfaceHolder.Callback {

    public final PhotoPreviewActivity activity;
    /**
     * SurfaceView whose layout size is recalculated from the preview size on each surface
     * creation.
     */
    public final SurfaceView surfaceView;

    public PhotoPreviewSurfaceCallback(PhotoPreviewActivity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.Parameters parameters = activity.camera.getParameters();
        // The height getter feeds the width argument and the width getter the height, as for
        // picture size below; the fitting code uses the same swap.
        parameters.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
        if (CameraSettings.isCameraType()) {
            parameters.setPictureSize(CameraSettings.getPictureHeight(), CameraSettings.getPictureWidth());
        }
        // Cleared first, so it ends true only for auto or macro focus.
        activity.autoFocus = false;
        if (CameraSettings.isFocusSupported()) {
            parameters.setFocusMode(CameraSettings.getFocusMode());
            if (CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)
                    || CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                activity.autoFocus = true;
            }
        }
        if (CameraSettings.isExposureSupported()) {
            parameters.setExposureCompensation(CameraSettings.getExposureValue());
        }
        if (CameraSettings.isWhiteBalanceSupported()) {
            parameters.setWhiteBalance(CameraSettings.getWhiteBalance());
        }
        if (CameraSettings.isSceneModeSupported()) {
            parameters.setSceneMode(CameraSettings.getSceneMode());
        }
        if (CameraSettings.isColorEffectSupported()) {
            parameters.setColorEffect(CameraSettings.getColorEffect());
        }
        if (CameraSettings.isZoomSupported()) {
            parameters.setZoom(CameraSettings.zoomIndex);
        }
        if (CameraSettings.isFlashSupported()) {
            parameters.setFlashMode(CameraSettings.getFlashMode());
        }

        ViewGroup.LayoutParams viewLayout = surfaceView.getLayoutParams();
        // In screen-hide mode the view shrinks to 0 × 0 while the camera is still configured and
        // previewed.
        if (SettingsStore.isScreenHideMode()) {
            viewLayout.width = 0;
            viewLayout.height = 0;
        } else {
            // Fit the preview size into the view while keeping its aspect ratio
            float scaleX = (float) surfaceView.getWidth() / CameraSettings.getPreviewHeight();
            float scaleY = (float) surfaceView.getHeight() / CameraSettings.getPreviewWidth();
            // Example: a 1080 × 1920 view with preview height 640 and width 480 gives scaleX
            // 1.6875 and scaleY 4.0. The smaller wins, so the view becomes 1080 × 810.
            float scale = Math.min(scaleX, scaleY);
            viewLayout.width = (int) (CameraSettings.getPreviewHeight() * scale);
            viewLayout.height = (int) (CameraSettings.getPreviewWidth() * scale);
        }
        surfaceView.setLayoutParams(viewLayout);
        // Parameters are applied here before the surface is attached, the reverse of the service
        // callback's order; any exception from attaching is swallowed.
        activity.camera.setParameters(parameters);
        try {
            activity.camera.setPreviewDisplay(holder);
        } catch (Exception ignored) {
        }
        activity.camera.startPreview();
        activity.camera.setErrorCallback(activity.errorCallback);
        // Timer and handler are kept across surface creations; only missing ones are made.
        if (activity.timer == null) {
            activity.timer = new Timer(true);
        }
        if (activity.handler == null) {
            activity.handler = new Handler();
        }
        if (SettingsStore.deleteOldFiles) {
            activity.hasOldFolders = FolderListStore.loadList();
            activity.cleanupDone = true;
            activity.freeSpaceMb = 1000;
        } else {
            activity.hasOldFolders = false;
        }
        // Keeps the display from sleeping while this window is showing during capture.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Example: an interval of 30000 ms puts endTime 35000 ms from now; interval 0 makes
        // focusAllowed false.
        long endTime = System.currentTimeMillis() + CameraSettings.getIntervalMillis() + 5000;
        boolean focusAllowed = CameraSettings.getIntervalMillis() != 0;
        activity.outputDir = activity.getFilesDir();
        activity.nameFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        ImageSaver.recordNextFolder = true;
        activity.captureEnabled = true;
        activity.running = true;
        activity.frameReady = true;
        // Two save threads here and, below, five load threads, created anew each time the surface
        // appears.
        activity.saveExecutor = Executors.newFixedThreadPool(2);
        // Only these three durations set intervalMs. Any other duration leaves it at whatever value
        // it already had.
        switch (CameraSettings.getDurationMillis()) {
            case -10000: activity.intervalMs = 100; break;
            case -5000: activity.intervalMs = 500; break;
            case 0: activity.intervalMs = 1000; break;
        }
        // lastCaptureTime is set intervalMs in the past, then intervalMs drops by 5. Example: duration 0
        // gives lastCaptureTime = now − 1000 and intervalMs = 995.
        activity.lastCaptureTime = System.currentTimeMillis() - activity.intervalMs;
        activity.intervalMs -= 5;
        activity.storageCheckTick = 0;
        activity.savedNames = new ArrayList<>();
        activity.savedFlags = new ArrayList<>();
        activity.savedCount = 0;
        activity.loadedCount = 0;
        activity.pendingLoads = 0;
        activity.expectedSize = -1;
        activity.nextLoadIndex = 0;
        activity.loadExecutor = Executors.newFixedThreadPool(5);
        activity.startedAt = System.currentTimeMillis();
        activity.stateFlagA = 0;
        activity.stateFlagB = 0;
        // Unlike the service version, ticks run every 100 ms whatever the duration, starting 500
        // ms from now.
        activity.timer.schedule(new PhotoPreviewTimerTask(activity, focusAllowed, endTime), 500, 100);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
