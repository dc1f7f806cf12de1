/*
 * Handles three buttons of the photo test screen, chosen by mode. Mode 0 moves to the next camera,
 * resets its stored size choices and reloads settings with true. Mode 1 flips the capture type
 * between preview and camera and reloads with false. Any other mode dismisses the shown result and
 * restarts the live preview.
 */
package app.camera;

import android.hardware.Camera;
import android.view.View;

import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

public final class PhotoTestControlListener implements View.OnClickListener {
    public final PhotoTestActivity activity;
    public final int mode;

    public PhotoTestControlListener(PhotoTestActivity photoTestActivity, int i) {
        this.mode = i;
        this.activity = photoTestActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        if (i == 0) {
            PhotoTestActivity photoTestActivity = this.activity;
            CameraSettings.nextCamera();
            // Every size index goes back to the new camera's first entry; reloadSettings then
            // selects the current type's size.
            CameraSettings.setPreviewSizeIndex(PhotoTestActivity.DEFAULT_VALUE);
            CameraSettings.setPictureSizeIndex(PhotoTestActivity.DEFAULT_VALUE);
            CameraSettings.videoSizeIndex = PhotoTestActivity.DEFAULT_VALUE;
            CameraSettings.prefs.edit().putInt("KEY_VIDEO_SIZE_CHOICE", PhotoTestActivity.DEFAULT_VALUE).apply();
            // The icon reflects the facing of the camera just selected.
            if (CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                photoTestActivity.cameraSwitchButton.setImageResource(R.drawable.ic_baseline_camera_rear_24);
            } else {
                photoTestActivity.cameraSwitchButton.setImageResource(R.drawable.ic_baseline_camera_front_24);
            }
            photoTestActivity.reloadSettings(true);
        } else if (i != 1) {
            PhotoTestActivity photoTestActivity2 = this.activity;
            photoTestActivity2.previewFrame.setVisibility(View.INVISIBLE);
            photoTestActivity2.resultBitmap.recycle();
            photoTestActivity2.resultBitmap = null;
            photoTestActivity2.setControlsVisibility(View.VISIBLE);
            photoTestActivity2.takeButton.setEnabled(true);
            photoTestActivity2.camera.startPreview();
        } else {
            PhotoTestActivity photoTestActivity3 = this.activity;
            if (CameraSettings.isPreviewType()) {
                // The label names the type just chosen, so leaving preview shows the camera
                // string.
                CameraSettings.setTypeIndex(1);
                photoTestActivity3.typeText.setText(R.string.camera);
            } else {
                CameraSettings.setTypeIndex(0);
                photoTestActivity3.typeText.setText(R.string.preview);
            }
            photoTestActivity3.reloadSettings(false);
        }
    }
}
