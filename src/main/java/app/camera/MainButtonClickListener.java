/*
 * Handles clicks on the main screen's buttons, with behaviour chosen by the mode fixed at
 * construction. Mode 0 disables the buttons, then either starts BurstActivity for a result or
 * shows an error and enables them again. Every other mode disables the buttons and calls
 * resetState on the activity.
 */
package app.camera;

import android.content.Intent;
import android.view.View;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;
import com.selsalia.web.simpleintervalcamerafree.MainActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

public final class MainButtonClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public MainButtonClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                this.activity.setButtonsEnabled(false);
                // adUnavailable is 0 only when AdCounter.adTakeTime and AdCounter.adTakeNumber are
                // both above 0. If either is 0 or negative, the ad error is shown and the buttons
                // come back so the user can try again.
                int adUnavailable = AdCounter.adTakeTime > 0 && AdCounter.adTakeNumber > 0 ? 0 : 1;
                if (adUnavailable != 0) {
                    this.activity.showMessage(R.string.ad_error);
                    this.activity.setButtonsEnabled(true);
                } else if (200 <= this.activity.freeSpaceMb) {
                    FolderListStore.prefIndex = 0;
                    this.activity.startActivityForResult(new Intent(this.activity, BurstActivity.class), 6);
                } else {
                    this.activity.showMessage(R.string.free_space_error_message);
                    this.activity.setButtonsEnabled(true);
                }
                break;
            }
            // Covers every mode except 0. The buttons are disabled before resetState runs.
            default: {
                this.activity.setButtonsEnabled(false);
                this.activity.resetState();
                break;
            }
        }

    }
}
