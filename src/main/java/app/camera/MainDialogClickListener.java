/*
 * Handles a button press in a main-screen dialog, with the mode fixed at construction. Mode 0
 * starts background or default mode, as SettingsStore chooses. Any other mode acts on
 * activity.pendingAction. Each path that finishes here dismisses currentDialog if one is set and
 * clears it to null, so later checks see no open dialog.
 */
package app.camera;

import android.content.DialogInterface;

import com.selsalia.web.simpleintervalcamerafree.MainActivity;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainDialogClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                // Both start methods get false, whichever mode SettingsStore.isBackgroundMode
                // picks.
                if (SettingsStore.isBackgroundMode()) {
                    this.activity.startBackgroundMode(false);
                } else {
                    this.activity.startDefaultMode(false);
                }
                if (this.activity.currentDialog != null) {
                    this.activity.currentDialog.dismiss();
                    this.activity.currentDialog = null;
                    break;
                }
                break;
            default:
                // pendingAction 2 dismisses the dialog, resets state and returns. 1 enables the
                // buttons again. 0 finishes the activity. Any other value does nothing here, and
                // the dialog is still dismissed below.
                switch (this.activity.pendingAction) {
                    default:
                        break;
                    case 2:
                        if (this.activity.currentDialog != null) {
                            this.activity.currentDialog.dismiss();
                            this.activity.currentDialog = null;
                        }
                        // Return, not break, because the dialog was already dismissed and cleared
                        // just above.
                        this.activity.resetState();
                        return;
                    case 1:
                        this.activity.setButtonsEnabled(true);
                        break;
                    case 0:
                        this.activity.finish();
                        break;
                }
                if (this.activity.currentDialog != null) {
                    this.activity.currentDialog.dismiss();
                    this.activity.currentDialog = null;
                    break;
                }
                break;
        }
    }
}
