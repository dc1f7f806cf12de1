package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;

public class PhotoTestWhiteBalanceListener implements AdapterView.OnItemSelectedListener {
    public final PhotoTestActivity activity;

    public PhotoTestWhiteBalanceListener(PhotoTestActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first selection while ignoreSelection is false is applied; setting the flag makes later ones
     * return early until it is cleared. The white balance goes straight to the camera.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (activity.ignoreSelection) return;
        activity.ignoreSelection=true;
        CameraSettings.setWhiteBalanceIndex(position);
        activity.cameraParams.setWhiteBalance(CameraSettings.getWhiteBalance());
        activity.camera.setParameters(activity.cameraParams);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
