package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;

public class BurstColorEffectListener implements AdapterView.OnItemSelectedListener {

    public final BurstActivity activity;

    public BurstColorEffectListener(BurstActivity activity) {
        this.activity = activity ;
    }

    /**
     * Only the first selection while ignoreSelection is false is applied; setting the flag makes later
     * ones return early until it is cleared. The color effect goes straight to the camera.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection=true;
        CameraSettings.setColorEffectIndex(position);
        activity.cameraParameters.setColorEffect(CameraSettings.getColorEffect());
        activity.camera.setParameters(activity.cameraParameters);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
