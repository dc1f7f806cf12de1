package app.camera;

import android.widget.ArrayAdapter;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;

/**
 * Factory for creating {@link android.widget.ArrayAdapter} instances
 * used by the burst-mode spinners.
 *
 * @see BurstActivity
 */
public final class SpinnerAdapters {

    /**
     * Creates an {@link ArrayAdapter} with both layout and drop-down
     * layout set from the given resource IDs.
     *
     * @param activity          the activity context
     * @param layoutResource    the main spinner layout (e.g. {@code spinner_textview})
     * @param dropDownResource  the drop-down spinner layout (e.g. {@code simple_spinner_dropdown_item})
     * @return a pre-configured {@link ArrayAdapter}
     */
    public static ArrayAdapter createSpinnerAdapter(
            BurstActivity activity, int layoutResource, int dropDownResource) {
        // Each call returns a new, empty adapter that holds the activity as its context. Callers
        // add the items.
        ArrayAdapter adapter =
                new ArrayAdapter<>(activity, layoutResource);
        adapter.setDropDownViewResource(dropDownResource);
        return adapter;
    }
}
