package app.camera;

import android.view.View;
import android.widget.AdapterView;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;

/**
 * Long-click listener for the saved-file list that stores the selected
 * position and opens the delete dialog.
 *
 * @see ListActivity
 */
public final class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final ListActivity listActivity;

    public ListItemLongClickListener(ListActivity listActivity) {
        this.listActivity = listActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int index, long id) {
        ListActivity listActivity = this.listActivity;
        // The position is stored on the activity and in FolderListStore before the dialog opens.
        listActivity.selectedIndex = index;
        FolderListStore.selected = index;
        listActivity.showDeleteDialog(0);
        // Returning true consumes the long press, so no plain click follows.
        return true;
    }
}
