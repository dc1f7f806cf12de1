package app.camera;

import android.content.DialogInterface;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;

/**
 * Cancelling the delete dialog only re-enables the delete button, like its "no" button.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final ListActivity activity;

    public DialogCancelListener(ListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.deleteButton.setEnabled(true);
    }
}
