package app.camera;

import android.content.SharedPreferences;

/**
 * Reads index-suffixed integer preferences.
 */
public final class IntegerPrefs {
    /**
     * @param key key
     * @param index1 first index appended to the key
     * @param index2 second index appended to the key
     * @param pref target SharedPreferences
     * @param defaultValue fallback returned when absent
     * @return the stored int, or defaultValue
     */
    public static Integer readInteger(String key, int index1, int index2, SharedPreferences pref, int defaultValue) {
        // The indexes are appended as text, not added: "size", 1 and 2 read "size12". The int
        // result is autoboxed.
        return pref.getInt(key + index1 + index2, defaultValue);
    }
}
