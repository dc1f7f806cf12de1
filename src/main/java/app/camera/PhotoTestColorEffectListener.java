package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;

public class PhotoTestColorEffectListener implements  AdapterView.OnItemSelectedListener {
    public final PhotoTestActivity activity;

    public PhotoTestColorEffectListener(PhotoTestActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first selection while ignoreSelection is false is applied; setting the flag makes later ones
     * return early until it is cleared.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, final long id) {
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection=true;
        CameraSettings.setColorEffectIndex(position);
        activity.cameraParams.setColorEffect(CameraSettings.getColorEffect());
        activity.camera.setParameters(activity.cameraParams);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
