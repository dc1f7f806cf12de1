package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public class FlashModeListener implements AdapterView.OnItemSelectedListener {
    public final VideoTestActivity activity;

    public FlashModeListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first selection while ignoreSelection is false is applied; setting the flag makes later ones
     * return early until it is cleared.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection=true;
        CameraSettings.setFlashIndex(position);
        activity.cameraParams.setFlashMode(CameraSettings.getFlashMode());
        activity.camera.setParameters(activity.cameraParams);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
