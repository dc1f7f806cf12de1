package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

/**
 * Selection listener for the focus-mode spinner.
 */
public class FocusModeSelectListener implements AdapterView.OnItemSelectedListener {

    public final VideoTestActivity activity;

    /**
     * Callback for focus-mode spinner selection.
     *
     * @param activity the owning activity
     */
    public FocusModeSelectListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Ignored while busy; ignoreSelection is set before the focus mode changes.
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection = true;
        CameraSettings.setFocusIndex(pos);
        // Any pending autofocus is cancelled before a new focus mode is applied.
        activity.camera.cancelAutoFocus();
        activity.cameraParams.setFocusMode(CameraSettings.getFocusMode());
        activity.camera.setParameters(activity.cameraParams);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
