package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public class VideoTestSelectionListener implements AdapterView.OnItemSelectedListener {

    public final VideoTestActivity activity;

    public VideoTestSelectionListener(VideoTestActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the first selection while ignoreSelection is false is recorded; setting the flag makes later ones
     * return early until it is cleared.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (activity.ignoreSelection) {
            return;
        }
        activity.ignoreSelection=true;
        activity.timeIndex=position;
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
