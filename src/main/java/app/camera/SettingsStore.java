/*
 * Holds settings statically. preferences must be assigned before saveScreenMode, which updates
 * screenMode and persists it under KEY_SCREEN. A screenMode of 1 means screen-hide mode and 2
 * means background mode; any other value is neither.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.Gravity;

public class SettingsStore {

    public static SharedPreferences preferences;
    public static boolean deleteOldFiles;
    public static int gravityIndex;

    /**
     * Nine gravity values in a three-by-three grid, top row first, each row from left to right.
     */
    @SuppressLint("RtlHardcoded")
    public static final int[] gravityValues = {
            Gravity.TOP | Gravity.LEFT,
            Gravity.TOP | Gravity.CENTER_HORIZONTAL,
            Gravity.TOP | Gravity.RIGHT,
            Gravity.CENTER_VERTICAL | Gravity.LEFT,
            Gravity.CENTER,
            Gravity.CENTER_VERTICAL | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            Gravity.BOTTOM | Gravity.RIGHT
    };
    public static int screenMode;

    public static boolean isBackgroundMode() {
        return 2 == screenMode;
    }

    public static boolean isScreenHideMode() {
        return 1 == screenMode;
    }

    public static void saveScreenMode(int selection) {
        SharedPreferences.Editor editor = preferences.edit();
        screenMode = selection;
        editor.putInt("KEY_SCREEN", screenMode).apply();
    }

}
