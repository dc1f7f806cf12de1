/*
 * Applies user moves of the zoom seek bar on PhotoTestActivity. The progress becomes
 * CameraSettings' zoom index, which is set on the camera parameters, pushed to the camera and
 * shown in the zoom label.
 */
package app.camera;

import android.widget.SeekBar;

import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;
import com.selsalia.web.simpleintervalcamerafree.R;


public class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PhotoTestActivity activity;

    public ZoomSeekListener(PhotoTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are applied. Calls to setProgress from code, such as the one during
        // setup, return here without touching the camera.
        if (!fromUser) {
            return;
        }
        CameraSettings.setZoomIndex(progress);
        // setZoom receives the stored index rather than the raw progress, so the camera gets
        // whatever setZoomIndex keeps.
        activity.cameraParams.setZoom(CameraSettings.zoomIndex);
        activity.camera.setParameters(activity.cameraParams);
        activity.zoomText.setText(activity.getString(R.string.zoom_view, CameraSettings.getZoomName()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
