/*
 * Builds an empty ArrayAdapter for VideoTestActivity with the given item and drop-down layouts.
 * Callers add the entries afterward.
 */
package app.camera;

import android.widget.ArrayAdapter;

import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public final class SpinnerAdapterFactory {
    public static ArrayAdapter createAdapter(VideoTestActivity activity, int itemResource, int dropDownResource) {
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(activity, itemResource);
        adapter.setDropDownViewResource(dropDownResource);
        return adapter;
    }
}
