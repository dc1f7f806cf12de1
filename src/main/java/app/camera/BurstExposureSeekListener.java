/*
 * Applies exposure-compensation slider moves made by the user to the video test screen's live
 * camera and refreshes its label. Each user move stores the index in CameraSettings and reads back
 * the compensation value. It then pushes the activity's shared parameter object to the camera and
 * shows the value's name.
 */
package app.camera;

import android.widget.SeekBar;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

public class BurstExposureSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final BurstActivity activity;

    public BurstExposureSeekListener(BurstActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and returns here, so updating the bar
        // programmatically neither reconfigures the camera nor rewrites the label.
        if (!fromUser) {
            return;
        }
        CameraSettings.setExposureIndex(progress);
        // The index must be stored first, because the value sent to the camera is read back from
        // CameraSettings rather than taken from progress.
        activity.cameraParameters.setExposureCompensation(CameraSettings.getExposureValue());
        activity.camera.setParameters(activity.cameraParameters);
        activity.exposureText.setText(activity.getString(R.string.exposure_compensation_view, CameraSettings.getExposureName()));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
