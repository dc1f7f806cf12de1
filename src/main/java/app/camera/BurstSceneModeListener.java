package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;

public class BurstSceneModeListener implements AdapterView.OnItemSelectedListener {

    public final BurstActivity activity;

    public BurstSceneModeListener(BurstActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first selection while ignoreSelection is false is applied; setting the flag makes later
     * ones return early until it is cleared. The scene mode goes straight to the camera.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection=true;
        CameraSettings.setSceneModeIndex(position);
        activity.cameraParameters.setSceneMode(CameraSettings.getSceneMode());
        activity.camera.setParameters(activity.cameraParameters);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
