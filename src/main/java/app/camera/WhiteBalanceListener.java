/*
 * Connects a white-balance selection widget to the live camera: a chosen position is stored as the
 * white-balance index, and the matching mode is pushed into the activity's camera parameters and
 * applied.
 */
package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public class WhiteBalanceListener implements AdapterView.OnItemSelectedListener {
    public final VideoTestActivity activity;

    public WhiteBalanceListener(VideoTestActivity videoTestActivity) {
        this.activity = videoTestActivity;
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Acts only when the activity's flag is clear, and sets it first; later selections are
        // skipped while it stays set.
        if (!this.activity.ignoreSelection) {
            this.activity.ignoreSelection = true;
            CameraSettings.setWhiteBalanceIndex(i);
            this.activity.cameraParams.setWhiteBalance(CameraSettings.getWhiteBalance());
            this.activity.camera.setParameters(this.activity.cameraParams);
        }
    }
}
