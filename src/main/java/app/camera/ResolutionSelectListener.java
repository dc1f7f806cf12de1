package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

/**
 * Selection listener for the resolution spinner.
 */
public class ResolutionSelectListener implements AdapterView.OnItemSelectedListener {

    public final VideoTestActivity activity;

    /**
     * Callback for resolution-spinner selection.
     *
     * @param activity the owning activity
     */
    public ResolutionSelectListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Selections are ignored while ignoreSelection is set, and ignoreSelection is set before the camera is
        // reconfigured.
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection = true;
        activity.selectResolution(pos);
        activity.camera.stopPreview();
        // Set the current setting values
        activity.cameraParams.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
        activity.updatePreviewLayout();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
