/*
 * Applies exposure-compensation slider moves made by the user to the video test screen's live
 * camera and refreshes its label. Each user move stores the index in CameraSettings and reads back
 * the compensation value. It then pushes the activity's shared parameter object to the camera and
 * shows the value's name.
 */
package app.camera;

import android.widget.SeekBar;

import com.selsalia.web.simpleintervalcamerafree.R;
import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public class VideoTestExposureSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final VideoTestActivity activity;

    public VideoTestExposureSeekListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and returns here, leaving the camera
        // and label unchanged.
        if (!fromUser) {
            return;
        }
        CameraSettings.setExposureIndex(progress);
        // The index must be stored first, because the value sent to the camera is read back from
        // CameraSettings rather than taken from progress.
        activity.cameraParams.setExposureCompensation(CameraSettings.getExposureValue());
        activity.camera.setParameters(activity.cameraParams);
        activity.exposureText.setText(activity.getString(R.string.exposure_compensation_view, CameraSettings.getExposureName()));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
