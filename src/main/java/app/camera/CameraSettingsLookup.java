/*
 * Static name-to-index tables for focus, white balance, scene, flash and color-effect modes, with
 * one lookup per table. Nothing here assigns the maps, so a lookup before its map is set throws
 * NullPointerException. An unknown key returns null.
 */
package app.camera;

import java.util.Map;

public class CameraSettingsLookup {

    public static Map<String,Integer> focusModes;

    public static Map<String,Integer> whiteBalances;

    public static Map<String,Integer> sceneModes;

    public static Map<String,Integer> flashModes;

    public static Map<String,Integer> colorEffects;

    /**
     * Returning Integer keeps a missing key as null for the caller; unboxing that null into an int
     * would throw.
     */
    public static Integer lookupColorEffect(final String key) {
        return colorEffects.get(key);
    }

    public static Integer lookupFlashMode(final String key) {
        return flashModes.get(key);
    }

    public static Integer lookupSceneMode(final String key) {
        return sceneModes.get(key);
    }

    public static Integer lookupWhiteBalance(final String key) {
        return whiteBalances.get(key);
    }

    public static Integer lookupFocusMode(final String key) {
        return focusModes.get(key);
    }


}
