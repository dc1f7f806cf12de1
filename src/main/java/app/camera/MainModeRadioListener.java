/*
 * Saves the screen mode picked in the main screen's radio group and shows or hides the background
 * options to match. Screen display maps to mode 0, screen hide to 1 and background to 2;
 * background also opens a confirmation dialog.
 */
package app.camera;

import android.view.View;
import android.widget.RadioGroup;

import com.selsalia.web.simpleintervalcamerafree.MainActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

public final class MainModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final MainActivity activity;

    public MainModeRadioListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The id is re-read from the found view. An id matching none of the three buttons saves
        // nothing but still updates the layout's visibility.
        checkedId = activity.findViewById(checkedId).getId();
        if (checkedId != R.id.main_rb_background) {
            if (checkedId != R.id.main_rb_screen_display) {
                if (checkedId == R.id.main_rb_screen_hide) {
                    SettingsStore.saveScreenMode(1);
                }
            } else {
                SettingsStore.saveScreenMode(0);
            }
        } else {
            SettingsStore.saveScreenMode(2);
            activity.showDialog(5, R.string.check, R.string.background_message, R.string.ok);
        }
        // The background options show only in mode two.
        activity.backgroundLayout.setVisibility(SettingsStore.isBackgroundMode() ? View.VISIBLE : View.GONE);
    }
}
