/*
 * Applies a spinner's color-effect choice to a VideoTestActivity's camera. The index goes to
 * CameraSettings, the effect it yields is set on the activity's shared cameraParams, and those
 * parameters are pushed to the camera.
 */
package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public class ColorEffectListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selection, long itemId) {
        // ignoreSelection is never cleared in this class, so only the first selection while it stays set is
        // applied.
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection = true;
        CameraSettings.setColorEffectIndex(selection);
        activity.cameraParams.setColorEffect(CameraSettings.getColorEffect());
        // setParameters sends the whole cameraParams object, so every setting held in it is
        // applied again.
        activity.camera.setParameters(activity.cameraParams);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public ColorEffectListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    public final VideoTestActivity activity;
}
