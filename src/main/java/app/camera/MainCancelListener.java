/*
 * Enables the main activity's buttons again when a dialog is cancelled, for example by the back
 * key, so the screen doesn't stay locked.
 */
package app.camera;

import android.content.DialogInterface;

import com.selsalia.web.simpleintervalcamerafree.MainActivity;

public final class MainCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public MainCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.setButtonsEnabled(true);
    }
}
