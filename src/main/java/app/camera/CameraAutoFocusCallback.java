/*
 * Resumes the capture flow once the camera finishes an autofocus pass, for whichever of six owner
 * types created it. Each constructor records the owner and a type code, and onAutoFocus casts
 * target back by that code. Preview-based owners restart the preview with a one-shot callback so
 * their previewCallback gets the next frame. Camera-based owners take a full picture through their
 * pictureCallback. The success flag is not read, so a failed focus still leads to a capture.
 */
package app.camera;

import android.hardware.Camera;

import com.selsalia.web.simpleintervalcamerafree.PhotoActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoCameraActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoCameraService;
import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewService;
import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;

public final class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
    /**
     * Held as Object and cast only in onAutoFocus; the type code set by the constructor is what
     * makes that cast match the owner.
     */
    public final Object target;

    // Tells which kind of owner target is; set by the constructor used
    public final int type;
    public CameraAutoFocusCallback(PhotoActivity target) {
        type = 0;
        this.target = target;
    }

    public CameraAutoFocusCallback(PhotoCameraActivity target) {
        type = 1;
        this.target = target;
    }

    public CameraAutoFocusCallback(PhotoCameraService target) {
        type = 2;
        this.target = target;
    }

    public CameraAutoFocusCallback(PhotoPreviewActivity target) {
        type = 3;
        this.target = target;
    }

    public CameraAutoFocusCallback(PhotoPreviewService target) {
        type = 4;
        this.target = target;
    }

    public CameraAutoFocusCallback(PhotoTestActivity target) {
        type = 5;
        this.target = target;
    }

    /**
     * Every branch uses the owner's own camera field rather than the camera argument.
     */
    public final void onAutoFocus(boolean success, Camera camera) {
        switch (type) {
            // The constructors set codes 0 to 5, and codes 0 to 4 have their own cases, so only
            // type 5, the test activity, reaches default.
            default: {
                PhotoTestActivity photoTestActivity = (PhotoTestActivity)target;
                camera = photoTestActivity.camera;
                Camera.PreviewCallback previewCallback = photoTestActivity.previewCallback;
                // The one-shot callback is installed between stop and start, so it receives a
                // single frame of the restarted preview and is then cleared.
                camera.stopPreview();
                camera.setOneShotPreviewCallback(previewCallback);
                camera.startPreview();
                return;
            }
            case 4: {
                PhotoPreviewService photoPreviewService = (PhotoPreviewService)target;
                // The owner's flag is copied from autoFocusEveryShot before the frame is requested.
                photoPreviewService.autoFocus=CameraSettings.autoFocusEveryShot;
                camera = photoPreviewService.camera;
                Camera.PreviewCallback previewCallback = photoPreviewService.previewCallback;
                camera.stopPreview();
                camera.setOneShotPreviewCallback(previewCallback);
                camera.startPreview();
                return;
            }
            case 3: {
                PhotoPreviewActivity photoPreviewActivity = (PhotoPreviewActivity)target;
                photoPreviewActivity.autoFocus=CameraSettings.autoFocusEveryShot;
                camera = photoPreviewActivity.camera;
                Camera.PreviewCallback previewCallback = photoPreviewActivity.previewCallback;
                camera.stopPreview();
                camera.setOneShotPreviewCallback(previewCallback);
                camera.startPreview();
                return;
            }
            case 2: {
                PhotoCameraService photoCameraService = (PhotoCameraService)target;
                // With autoFocusEveryShot off, this leaves the service's autoFocus flag false
                // after this pass.
                photoCameraService.autoFocus=CameraSettings.autoFocusEveryShot;
                camera = photoCameraService.camera;
                Camera.PictureCallback pictureCallback = photoCameraService.pictureCallback;
                try {
                    camera.takePicture(null, null, pictureCallback);
                } catch (RuntimeException runtimeException) {
                    // A takePicture failure clears the static running flag, the same flag the main
                    // screen's stop action clears.
                    PhotoCameraService.serviceRunning=false;
                }
                return;
            }
            case 1: {
                PhotoCameraActivity photoCameraActivity = (PhotoCameraActivity)target;
                photoCameraActivity.autoFocus=CameraSettings.autoFocusEveryShot;
                camera = photoCameraActivity.camera;
                Camera.PictureCallback pictureCallback = photoCameraActivity.pictureCallback;
                // A takePicture failure makes the activity ready again, so a later tick tries the
                // next shot.
                try {
                    camera.takePicture(null, null, pictureCallback);
                } catch (RuntimeException runtimeException) {
                    photoCameraActivity.previewReady = true;
                }
                return;
            }
            case 0: 
        }
        // Type 0 falls out of the switch and is handled here, restarting the preview for the photo
        // activity.
        PhotoActivity photoActivity = (PhotoActivity)target;
        photoActivity.camera.stopPreview();
        photoActivity.camera.setOneShotPreviewCallback(photoActivity.previewCallback);
        photoActivity.camera.startPreview();
    }
}
