package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public class SceneModeListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selection, long itemId) {
        // ignoreSelection is set here and never cleared in this class. While it is set, every further
        // selection is ignored.
        if (activity.ignoreSelection) {
            return;
        }

        activity.ignoreSelection = true;
        // The index is stored first so getSceneMode returns the mode for this selection.
        CameraSettings.setSceneModeIndex(selection);
        activity.cameraParams.setSceneMode(CameraSettings.getSceneMode());
        activity.camera.setParameters(activity.cameraParams);
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public SceneModeListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    public final VideoTestActivity activity;
}
