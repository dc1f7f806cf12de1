package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;

/**
 * Applies a preview size chosen in the burst screen's spinner.
 */
public class BurstSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final BurstActivity activity;
    public BurstSpinnerListener(BurstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A selection is handled only while ignoreSelection is false; the flag is set here and never
        // cleared in this class.
        if (this.activity.ignoreSelection) {
            return;
        }
        this.activity.ignoreSelection = true;
        CameraSettings.setPreviewSizeIndex(position);
        this.activity.camera.stopPreview();
        this.activity.cameraParameters.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
        this.activity.updatePreviewLayout();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
