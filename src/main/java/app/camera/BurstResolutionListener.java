package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;

/**
 * Passes the selected position in the burst screen to applyFocusMode.
 */
public class BurstResolutionListener implements AdapterView.OnItemSelectedListener {
    public final BurstActivity activity;
    public BurstResolutionListener(BurstActivity activity) {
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
        this.activity.applyFocusMode(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
