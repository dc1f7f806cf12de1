package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;

public class PhotoTestSceneModeListener implements AdapterView.OnItemSelectedListener {
    public final PhotoTestActivity activity;

    public PhotoTestSceneModeListener(PhotoTestActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first selection while ignoreSelection is false is applied; setting the flag makes later ones
     * return early until it is cleared. The scene mode goes straight to the camera.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection=true;
        CameraSettings.setSceneModeIndex(position);
        activity.cameraParams.setSceneMode(CameraSettings.getSceneMode());
        activity.camera.setParameters(activity.cameraParams);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
