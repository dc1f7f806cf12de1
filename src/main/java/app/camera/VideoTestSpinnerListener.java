package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public class VideoTestSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final VideoTestActivity activity;

    public VideoTestSpinnerListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first selection while ignoreSelection is false is applied; setting the flag makes later ones
     * return early until it is cleared.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection=true;
        CameraSettings.setQuality(position);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
