package app.camera;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selsalia.web.simpleintervalcamerafree.MainActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

public final class MainModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final MainActivity activity;

    public MainModeRadioListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Screen display saves mode 0, screen hide saves mode 1, background saves mode 2 and shows
        // a notice. Any other id saves nothing.
        checkedId = ((RadioButton) activity.findViewById(checkedId)).getId();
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
        // 0 is View.VISIBLE and 8 is View.GONE, so the background options show only in mode two.
        checkedId = SettingsStore.isBackgroundMode() ? 0 : 8;
        activity.backgroundLayout.setVisibility(checkedId);
    }
}
