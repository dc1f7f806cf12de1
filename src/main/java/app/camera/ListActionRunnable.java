package app.camera;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;

/**
 * Runnable that refreshes the list of a {@link ListActivity}; every
 * {@code action} value does the same.
 *
 * @see ListActivity
 */
public final class ListActionRunnable implements Runnable {

    public final int action;
    public final ListActivity listActivity;

    public ListActionRunnable(ListActivity listActivity, int action) {
        this.action = action;
        this.listActivity = listActivity;
    }

    @Override
    public final void run() {
        ListActivity listActivity = this.listActivity;
        // action is not checked. Every value refreshes the list.
        switch (action) {
            default:
                listActivity = this.listActivity;
                listActivity.refreshList();
                return;
        }
    }
}
