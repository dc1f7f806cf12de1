package app.camera;

import android.view.View;

import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

/**
 * Mode 0 toggles orientation; any other mode takes one test shot.
 */
public final class PhotoTestClickListener implements View.OnClickListener {
    public final PhotoTestActivity activity;
    public final int mode;

    public PhotoTestClickListener(PhotoTestActivity photoTestActivity, int i) {
        this.mode = i;
        this.activity = photoTestActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        int i2 = 1;
        switch (i) {
            case 0:
                PhotoTestActivity photoTestActivity = this.activity;
                // The icon shows the orientation being switched to. Orientation one becomes 0 with
                // the landscape icon; otherwise it becomes 1 with the portrait icon.
                boolean isOrientationOne = CameraSettings.isPortrait();
                if (isOrientationOne) {
                    photoTestActivity.orientationButton.setImageResource(R.drawable.ic_baseline_stay_current_landscape_24);
                    i2 = 0;
                } else {
                    photoTestActivity.orientationButton.setImageResource(R.drawable.ic_baseline_stay_current_portrait_24);
                }
                CameraSettings.setOrientation(i2);
                return;
            default:
                PhotoTestActivity photoTestActivity2 = this.activity;
                // captureReady is cleared while the camera call is issued and set again afterwards. A
                // click that finds it false does nothing.
                if (photoTestActivity2.captureReady) {
                    photoTestActivity2.captureReady = false;
                    if (photoTestActivity2.camera != null) {
                        // The button stays disabled from the shot until PhotoTestControlListener
                        // dismisses the result.
                        photoTestActivity2.takeButton.setEnabled(false);
                        // For auto or macro focus, autofocus runs first with a callback per
                        // capture type. Otherwise photo type grabs one preview frame and other
                        // types take a full picture.
                        if (photoTestActivity2.autoFocus) {
                            if (CameraSettings.isPreviewType()) {
                                photoTestActivity2.camera.autoFocus(new CameraAutoFocusCallback(photoTestActivity2));
                            } else {
                                photoTestActivity2.camera.autoFocus(new CameraFocusCallback(photoTestActivity2));
                            }
                        } else if (CameraSettings.isPreviewType()) {
                            photoTestActivity2.camera.setOneShotPreviewCallback(photoTestActivity2.previewCallback);
                        } else {
                            photoTestActivity2.camera.takePicture(null, null, photoTestActivity2.pictureCallback);
                        }
                    }
                    photoTestActivity2.captureReady = true;
                    return;
                }
                return;
        }
    }
}
