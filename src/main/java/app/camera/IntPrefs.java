package app.camera;

import android.content.SharedPreferences;

/**
 * Reads int preferences with an index-suffixed key from SharedPreferences.
 */
public final class IntPrefs {
    /**
     * @param key key
     * @param index index to append
     * @param pref target SharedPreferences
     * @param defaultValue value returned when the key is absent
     * @return the stored int, or defaultValue
     */
    public static int readInt(String key, int index, SharedPreferences pref, int defaultValue) {
        // The index is appended as text, so key "size" with index 3 reads "size3".
        return pref.getInt(key + index, defaultValue);
    }
}
