/*
 * Applies exposure-slider drags to the live camera and refreshes the exposure label on
 * PhotoTestActivity.
 */
package app.camera;

import android.widget.SeekBar;

import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

/**
 * Seek listener for the exposure-compensation slider.
 */
public class ExposureSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final PhotoTestActivity activity;

    /**
     * Callback for exposure-slider progress changes.
     */
    public ExposureSeekListener(PhotoTestActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code, such as setProgress, are ignored, so only user drags
        // change the camera.
        if (!fromUser) {
            return;
        }
        // The index is stored first, so getExposureValue and getExposureName below read the new
        // slider position.
        CameraSettings.setExposureIndex(progress);
        activity.cameraParams.setExposureCompensation(CameraSettings.getExposureValue());
        activity.camera.setParameters(activity.cameraParams);
        activity.exposureText.setText(activity.getString(R.string.exposure_compensation_view,
                CameraSettings.getExposureName()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
