package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;

/**
 * Applies a resolution chosen on the photo test screen to the camera parameters.
 */
public class PhotoSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final PhotoTestActivity activity;
    public PhotoSpinnerListener(PhotoTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A selection is handled only while ignoreSelection is false; the flag is set here and never
        // cleared in this class.
        if (this.activity.ignoreSelection) {
            return;
        }
        this.activity.ignoreSelection = true;
        this.activity.selectResolution(position);
        this.activity.camera.stopPreview();
        this.activity.cameraParams.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
        // The picture size is also updated when isCameraType is true.
        if (CameraSettings.isCameraType()) {
            this.activity.cameraParams.setPictureSize(CameraSettings.getPictureHeight(), CameraSettings.getPictureWidth());
        }
        // Controls are disabled while the preview layout is rebuilt and re-enabled right after.
        this.activity.setControlsEnabled(false);
        this.activity.updatePreviewLayout();
        this.activity.setControlsEnabled(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
