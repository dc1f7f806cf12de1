/*
 * Once the photo screen's preview surface exists, configures the camera from CameraSettings, sizes
 * the view, starts the preview and begins timed capture. Each supported setting goes onto a fresh
 * parameter set, which is committed before the surface is attached and the preview starts. A timer
 * and handler are then created if absent, and PhotoCaptureTask is scheduled 10 ms later and every
 * 500 ms after. The change and destroy callbacks do nothing.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.selsalia.web.simpleintervalcamerafree.PhotoActivity;

import java.text.SimpleDateFormat;
import java.util.Timer;

public class PhotoSurfaceCallback2 implements SurfaceHolder.Callback {

    public final PhotoActivity photoActivity;

    public final SurfaceView surfaceView;

    public PhotoSurfaceCallback2(PhotoActivity photoActivity, SurfaceView surfaceView) {
        this.photoActivity = photoActivity;
        this.surfaceView = surfaceView;
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Camera.Parameters params = photoActivity.camera.getParameters();
        // Sizes are passed as height then width, swapped relative to the getter names; the layout
        // math below uses the same swap.
        params.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
        if (CameraSettings.isCameraType()) {
            params.setPictureSize(CameraSettings.getPictureHeight(), CameraSettings.getPictureWidth());
        }
        // Cleared first so autoFocus stays false when focus modes are not supported.
        photoActivity.autoFocus=false;
        if (CameraSettings.isFocusSupported()) {
            params.setFocusMode(CameraSettings.getFocusMode());
            // autoFocus is true only for auto or macro focus.
            photoActivity.autoFocus=(CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO));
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
        if (CameraSettings.isPortrait() && CameraSettings.isCameraType())  {
            // For portrait camera-type capture, saved pictures are rotated 90 degrees for the back
            // camera and 270 otherwise.
            params.setRotation((CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) ? 90 : 270);
        }
        final ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        int width, height;
        // In screen-hide mode the view collapses to 0 by 0, so the preview runs without taking any
        // screen space.
        if (SettingsStore.isScreenHideMode()) {
            layoutParams.width = 0;
            height=0;
        } else {
            // Fit the preview into the view while keeping its aspect ratio
            width=surfaceView.getWidth();
            height=surfaceView.getHeight();
            // Example: a view of 1080 by 1920 with preview height 1280 and width 720 gives scales
            // 0.84375 and about 2.67. The smaller one, 0.84375, yields width 1080 and height 607.
            final float min = Math.min(width / (float) CameraSettings.getPreviewHeight(), height / (float) CameraSettings.getPreviewWidth());
            layoutParams.width = (int) (CameraSettings.getPreviewHeight() *min);
            height=(int)(min* CameraSettings.getPreviewWidth());

        }
        layoutParams.height = height;
        surfaceView.setLayoutParams(layoutParams);
        // Parameters are committed before startPreview so the preview starts with the chosen sizes
        // and modes.
        photoActivity.camera.setParameters(params);
        try {
            // A failure to attach the surface is swallowed, and startPreview still runs.
            photoActivity.camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception ex) {
            //Do nothing
        }
        photoActivity.camera.startPreview();
        photoActivity.camera.setErrorCallback(photoActivity.errorCallback);
        // An existing timer and handler are reused; a new timer is created as a daemon.
        if (photoActivity.timer == null) {
            photoActivity.timer = new Timer(true);
        }
        if (photoActivity.handler == null) {
            photoActivity.handler = new Handler();
        }
        // Capture state is set before scheduling, since the task's first run comes 10 ms later on
        // the timer thread.
        CameraSettings.captureState=2;
        photoActivity.capturing=true;
        // The pattern yields a 14-digit timestamp ordered from year down to second.
        photoActivity.dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        photoActivity.startTime = System.currentTimeMillis();
        photoActivity.timer.schedule(new PhotoCaptureTask(photoActivity),10L, 500L);

    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
