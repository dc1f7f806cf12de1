/*
 * Applies zoom slider moves made by the user to the burst screen's camera. The position is stored
 * as the zoom index, written into the activity's shared parameters and pushed to the camera, and
 * then the label shows the zoom's name.
 */
package app.camera;

import android.widget.SeekBar;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

public class BurstZoomSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final BurstActivity activity;
    public BurstZoomSeekListener(BurstActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not made by the user return early, leaving the camera and the label untouched.
        if (!fromUser) {
            return;
        }
        CameraSettings.setZoomIndex(progress);
        // The zoom is read back from CameraSettings.zoomIndex, so whatever setZoomIndex stores is
        // what reaches the camera.
        activity.cameraParameters.setZoom(CameraSettings.zoomIndex);
        activity.camera.setParameters(activity.cameraParameters);
        activity.zoomText.setText(activity.getString(R.string.zoom_view, CameraSettings.getZoomName()));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
