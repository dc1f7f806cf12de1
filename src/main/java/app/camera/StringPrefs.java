package app.camera;

import android.content.SharedPreferences;

/**
 * Reads index-suffixed string preferences.
 */
public final class StringPrefs {
    /**
     * @param key key
     * @param index1 first index appended to the key
     * @param index2 second index appended to the key
     * @param pref target SharedPreferences
     * @param defaultValue fallback returned when absent
     * @return the stored string, or defaultValue
     */
    public static String readString(String key, int index1, int index2, SharedPreferences pref, String defaultValue) {
        return pref.getString(key + index1 + index2, defaultValue);
    }
}
