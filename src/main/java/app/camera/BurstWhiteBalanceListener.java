package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;

public class BurstWhiteBalanceListener implements AdapterView.OnItemSelectedListener {

    public final BurstActivity activity;

    public BurstWhiteBalanceListener(BurstActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection=true;
        CameraSettings.setWhiteBalanceIndex(position);
        // Only the first selection while ignoreSelection is false is applied; setting the flag makes
        // later selections return early until it is cleared. The chosen white balance is written
        // straight to the live camera.
        activity.cameraParameters.setWhiteBalance(CameraSettings.getWhiteBalance());
        activity.camera.setParameters(activity.cameraParameters);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
