package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;


/**
 * Applies the chosen video stabilization setting to the open camera.
 */
public class VideoSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final VideoTestActivity activity;

    public VideoSpinnerListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A selection is handled only while ignoreSelection is false; the flag is set here and never cleared
        // in this class.
        if (this.activity.ignoreSelection) {
            return;
        }
        this.activity.ignoreSelection = true;
        CameraSettings.setStabilizerIndex(position);
        this.activity.cameraParams.setVideoStabilization(CameraSettings.isStabilizerOn());
        // Changing cameraParameters alone has no effect; the camera applies them only through
        // setParameters.
        this.activity.camera.setParameters(this.activity.cameraParams);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
