/*
 * Handles clicks on the main screen, with one listener instance per control chosen by the action
 * code given at construction. Code 0 calls the activity's launcher, 1 loads a saved folder list
 * and opens ListActivity, and 2 opens the photo or video test screen. Code 3 saves the
 * delete-old-files checkbox state. Any other code stops the running background job and finishes
 * the activity. Screens opened for a result first disable the main buttons.
 */
package app.camera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.selsalia.web.simpleintervalcamerafree.ListActivity;
import com.selsalia.web.simpleintervalcamerafree.MainActivity;
import com.selsalia.web.simpleintervalcamerafree.PhotoCameraService;
import com.selsalia.web.simpleintervalcamerafree.PhotoPreviewService;
import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;
import com.selsalia.web.simpleintervalcamerafree.R;
import com.selsalia.web.simpleintervalcamerafree.VideoService;
import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;

    // Selects which button of the main screen this listener serves
    public final int action;
    public MainActivityClickListener(MainActivity activity, int action) {
        this.action=action;
        this.activity = activity;
    }

    public final void onClick(View clickedView) {
        MainActivity mainActivity;
        switch(this.action) {
            // Codes outside 0 to 3 land here. The code clears the running flag matching the
            // current format and type (photo preview, photo camera or video) and then closes the
            // activity.
            default: {
                mainActivity = activity;
                if (CameraSettings.isPhotoFormat()) {
                    if (CameraSettings.isPreviewType()) {
                        PhotoPreviewService.serviceRunning=false;
                    } else {
                        PhotoCameraService.serviceRunning=false;
                    }
                } else {
                    VideoService.isRunning=false;
                }
                mainActivity.showMessage(R.string.background_stop_message);
                mainActivity.finish();
                return;
            }
            case 0: {
                mainActivity = activity;
                // A null launcher makes the click do nothing; adButton is disabled only when a
                // launch is actually made.
                if (mainActivity.launcher == null) {
                    return;
                }
                mainActivity.adButton.setEnabled(false);
                mainActivity.launcher.launch(mainActivity.host, new MainActivityHolder(mainActivity));
                return;
            }
            case 1: {
                mainActivity = activity;
                mainActivity.setButtonsEnabled(false);
                // Slot 0 is tried before slot 1. If neither loads, the buttons are re-enabled and
                // a message shows instead of opening the list screen.
                FolderListStore.prefIndex=0;
                if (!FolderListStore.loadList()) {
                    FolderListStore.prefIndex=1;
                    if (!FolderListStore.loadList()) {
                        mainActivity.setButtonsEnabled(true);
                        mainActivity.showMessage(R.string.empty);
                        return;
                    }
                }
                // Request codes 3 here and 5 for the test screen let the activity tell returning
                // results apart.
                mainActivity.startActivityForResult(new Intent(mainActivity, ListActivity.class), 3);
                return;
            }
            case 3: {
                mainActivity = activity;
                // The clicked view is cast to CheckBox, so action 3 must be attached to a checkbox
                // or the cast throws.
                boolean checked = ((CheckBox)clickedView).isChecked();
                SharedPreferences.Editor editor = SettingsStore.preferences.edit();
                SettingsStore.deleteOldFiles=checked;
                // apply() saves the flag asynchronously. The warning dialog appears only when the
                // box is turned on.
                editor.putBoolean("KEY_OLD_FILE_DELETE_FLAG", SettingsStore.deleteOldFiles).apply();
                if (SettingsStore.deleteOldFiles) {
                    mainActivity.showDialog(4, R.string.check, R.string.old_file_delete_message, R.string.ok);
                }
                return;
            }
            case 2: 
        }
        // Action 2 falls out of the switch to here and picks the test screen by the current
        // format.
        mainActivity = activity;
        mainActivity.setButtonsEnabled(false);
        Intent intent = new Intent(mainActivity, CameraSettings.isPhotoFormat() ? PhotoTestActivity.class : VideoTestActivity.class);
        mainActivity.startActivityForResult(intent, 5);
    }
}
