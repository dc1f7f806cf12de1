/*
 * Holds the camera configuration as static state shared across the app: per-camera capability
 * arrays indexed by camera slot, plus selection indices that apply to whichever camera cameraIndex
 * names. initCameraSlots must run before any per-camera accessor, and prefs must be assigned
 * before any setter or saveSettings, because each setter stores its new index through
 * SharedPreferences with apply(). Getters pair cameraIndex with a selection index to find the
 * active value. saveSettings writes every slot's capability lists as a count entry followed by
 * numbered data entries, and then sets a completion flag.
 */
package app.camera;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class CameraSettings {
    /**
     * Number of camera slots allocated by initCameraSlots; saveSettings loops over exactly this
     * many.
     */
    public static int cameraCount;
    public static int[] cameraFacings;
    public static int cameraIndex;
    public static String[] cameraNames;
    public static int colorEffectIndex;
    /**
     * Each capability list field holds one list per camera slot, and the matching selection index
     * points into the list for cameraIndex.
     */
    public static List<String>[] colorEffectValues;
    public static int durationIndex;
    public static int[] durations;
    public static int exposureIndex;
    public static int[] exposureOffsets;
    public static List<Integer>[] exposureValues;
    public static int flashIndex;
    public static List<String>[] flashValues;
    public static int focusModeIndex;
    public static List<String>[] focusModes;
    /**
     * 0 means photo (isPhotoFormat) and 1 means video (isVideoFormat).
     */
    public static int formatIndex;
    public static boolean formatIndicator;
    public static int captureState;
    public static boolean hasMultipleCameras;
    public static int intervalIndex;
    public static int[] intervals;
    /**
     * 0 means landscape and 1 means portrait, as isLandscape and isPortrait test.
     */
    public static int orientation;
    public static int pictureSizeIndex;
    /**
     * Each entry packs a size as (height << 16) | width; preview and video sizes use the same
     * packing.
     */
    public static List<Integer>[] pictureSizes;
    /**
     * Must be assigned before any setter, nextCamera or saveSettings runs, since they all call
     * prefs.edit().
     */
    public static SharedPreferences prefs;
    public static int previewSizeIndex;
    public static List<Integer>[] previewSizes;
    public static int[] videoBitRates;
    public static int qualityIndex;
    public static int sceneModeIndex;
    public static List<String>[] sceneModeValues;
    public static boolean autoFocusEveryShot;
    public static boolean[] stabilizerSupported;
    /**
     * Value 1 means the stabilizer is on.
     */
    public static int stabilizerIndex;
    /**
     * 0 means preview type and 1 means camera type.
     */
    public static int typeIndex;
    public static int videoSizeIndex;
    public static List<Integer>[] videoSizes;
    public static int videoTimeIndex;
    public static int[] videoTimes;
    public static int whiteBalanceIndex;
    public static List<String>[] whiteBalanceValues;
    public static int zoomIndex;
    public static List<Integer>[] zoomValues;
    public static String[] whiteBalanceNames;
    public static String[] exposureNames;
    public static String[] focusNames;
    public static String[] colorEffectNames;
    public static String[] sceneModeNames;
    public static String[] zoomNames;

    public static boolean[] whiteBalanceSupported;
    public static boolean[] sceneModeSupported;
    public static boolean[] colorEffectSupported;
    public static boolean[] zoomSupported;
    public static boolean[] flashSupported;
    public static boolean[] focusSupported;

    public static float[] exposureSteps;
    public static boolean[] exposureSupported;

    public static String[] flashNames;

    public static boolean isVideoFormat() {
        return 1 == formatIndex;
    }

    /**
     * Replaces every per-camera array, so data gathered for an earlier count is dropped. Numeric
     * arrays start at 0 and support flags at false. A count of 0 gives empty arrays and
     * hasMultipleCameras false, and a negative count throws NegativeArraySizeException. Name
     * arrays, intervals, durations, videoTimes and videoBitRates are not allocated here.
     */
    public static void initCameraSlots(int count) {
        cameraCount = count;
        hasMultipleCameras = cameraCount > 1;
        cameraNames = new String[cameraCount];
        cameraFacings = new int[cameraCount];
        // Java forbids generic array creation, so the raw ArrayList array is assigned to the
        // List<Integer>[] field.
        previewSizes = new ArrayList[cameraCount];
        pictureSizes = new ArrayList[cameraCount];
        videoSizes = new ArrayList[cameraCount];
        focusModes = new ArrayList[cameraCount];
        exposureOffsets = new int[cameraCount];
        exposureSteps = new float[cameraCount];
        exposureValues = new ArrayList[cameraCount];
        whiteBalanceValues = new ArrayList[cameraCount];
        sceneModeValues = new ArrayList[cameraCount];
        colorEffectValues = new ArrayList[cameraCount];
        zoomValues = new ArrayList[cameraCount];
        flashValues = new ArrayList[cameraCount];
        focusSupported = new boolean[cameraCount];
        exposureSupported = new boolean[cameraCount];
        whiteBalanceSupported = new boolean[cameraCount];
        sceneModeSupported = new boolean[cameraCount];
        colorEffectSupported = new boolean[cameraCount];
        zoomSupported = new boolean[cameraCount];
        flashSupported = new boolean[cameraCount];
        stabilizerSupported = new boolean[cameraCount];

        // Gives each slot its own empty list, so getters return a list the caller can fill rather
        // than null.
        for (int i = 0; i < cameraCount; i++) {
            previewSizes[i] = new ArrayList<>();
            pictureSizes[i] = new ArrayList<>();
            videoSizes[i] = new ArrayList<>();
            focusModes[i] = new ArrayList<>();
            exposureValues[i] = new ArrayList<>();
            whiteBalanceValues[i] = new ArrayList<>();
            sceneModeValues[i] = new ArrayList<>();
            colorEffectValues[i] = new ArrayList<>();
            zoomValues[i] = new ArrayList<>();
            flashValues[i] = new ArrayList<>();
        }
    }

    /**
     * Only cameraIndex changes. The other selection indices keep their values and are then read
     * against the new camera's lists.
     */
    public static void setCameraIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        cameraIndex = i;
        editor.putInt("KEY_CAMERA_CHOICE", i).apply();
    }

    public static void nextCamera() {
        // Wraps around: with three cameras, index 2 becomes (2 + 1) % 3 = 0. cameraNames has
        // length cameraCount after initCameraSlots.
        cameraIndex = (cameraIndex + 1) % cameraNames.length;
        prefs.edit().putInt("KEY_CAMERA_CHOICE", cameraIndex).apply();
    }

    public static int getCameraFacing() {
        return cameraFacings[cameraIndex];
    }

    /**
     * Returns the packed value; see getPreviewWidth and getPreviewHeight for unpacking.
     */
    public static int getPreviewSize(int i) {
        return previewSizes[cameraIndex].get(i);
    }

    public static List<Integer> getPreviewSizes() {
        return previewSizes[cameraIndex];
    }

    public static void setPreviewSizeIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        previewSizeIndex = i;
        editor.putInt("KEY_PREVIEW_SIZE_CHOICE", i).apply();
    }

    public static List<Integer> getPictureSizes() {
        return pictureSizes[cameraIndex];
    }

    public static void setPictureSizeIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        pictureSizeIndex = i;
        editor.putInt("KEY_PICTURE_SIZE_CHOICE", i).apply();
    }

    public static List<Integer> getVideoSizes() {
        return videoSizes[cameraIndex];
    }

    public static void setFormatIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        formatIndex = i;
        editor.putInt("KEY_FORMAT_CHOICE", i).apply();
    }

    public static void setTypeIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        typeIndex = i;
        editor.putInt("KEY_TYPE_CHOICE", i).apply();
    }

    /**
     * Multiplies the stored entry by 1000, so an entry of 5 gives 5000.
     */
    public static int getIntervalMillis() {
        return intervals[intervalIndex] * 1000;
    }

    public static int getDurationMillis() {
        return durations[durationIndex] * 1000;
    }

    /**
     * Scales the entry for qualityIndex by 1000, so 8000 gives 8000000.
     */
    public static int getVideoBitRate() {
        return videoBitRates[qualityIndex] * 1000;
    }

    public static String getZoomName() {
        return zoomNames[zoomIndex];
    }

    /**
     * Offset and step are kept per camera and are saved even when exposure compensation is
     * unsupported.
     */
    public static int getExposureOffset() {
        return exposureOffsets[cameraIndex];
    }

    public static float getExposureStep() {
        return exposureSteps[cameraIndex];
    }

    public static boolean isExposureSupported() {
        return exposureSupported[cameraIndex];
    }

    public static boolean isFlashSupported() {
        return flashSupported[cameraIndex];
    }

    public static boolean isFocusSupported() {
        return focusSupported[cameraIndex];
    }

    public static boolean isPortrait() {
        return 1 == orientation;
    }

    public static boolean isLandscape() {
        return orientation == 0;
    }

    public static boolean isColorEffectSupported() {
        return colorEffectSupported[cameraIndex];
    }

    public static boolean isPhotoFormat() {
        return formatIndex == 0;
    }

    public static boolean isStabilizerSupported() {
        return stabilizerSupported[cameraIndex];
    }

    public static boolean isSceneModeSupported() {
        return sceneModeSupported[cameraIndex];
    }

    public static boolean isStabilizerOn() {
        return 1 == stabilizerIndex;
    }

    public static boolean isPreviewType() {
        return typeIndex == 0;
    }

    public static boolean isCameraType() {
        return 1 == typeIndex;
    }

    public static boolean isWhiteBalanceSupported() {
        return whiteBalanceSupported[cameraIndex];
    }

    public static boolean isZoomSupported() {
        return zoomSupported[cameraIndex];
    }

    public static void setColorEffectIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        colorEffectIndex = i;
        editor.putInt("KEY_COLOR_EFFECT_CHOICE", i).apply();
    }

    public static void setExposureIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        exposureIndex = i;
        editor.putInt("KEY_EXPOSURE_COMPENSATION_CHOICE", i).apply();
    }

    /**
     * Copies the list into an array; getExposureName indexes it with exposureIndex.
     */
    public static void setExposureNames(ArrayList<String> arrayList) {
        exposureNames = arrayList.toArray(new String[arrayList.size()]);
    }

    public static void setFlashIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        flashIndex = i;
        editor.putInt("KEY_FLASH_MODE_CHOICE", i).apply();
    }

    public static void setFocusIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        focusModeIndex = i;
        editor.putInt("KEY_FOCUS_MODE_CHOICE", i).apply();
    }

    public static void setColorEffectNames(List<String> list) {
        colorEffectNames = list.toArray(new String[list.size()]);
    }

    public static void setOrientation(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        orientation = i;
        editor.putInt("KEY_ORIENTATION_CHOICE", i).apply();
    }

    public static void setQuality(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        qualityIndex = i;
        editor.putInt("KEY_QUALITY_CHOICE", i).apply();
    }

    public static void setSceneModeIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        sceneModeIndex = i;
        editor.putInt("KEY_SCENE_MODE_CHOICE", i).apply();
    }

    public static void setSceneModeNames(List<String> list) {
        sceneModeNames = list.toArray(new String[list.size()]);
    }

    public static void setStabilizerIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        stabilizerIndex = i;
        editor.putInt("KEY_STABILIZER_CHOICE", i).apply();
    }

    public static void setWhiteBalanceIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        whiteBalanceIndex = i;
        editor.putInt("KEY_WHITE_BALANCE_CHOICE", i).apply();
    }

    public static void setZoomIndex(int i) {
        SharedPreferences.Editor editor = prefs.edit();
        zoomIndex = i;
        editor.putInt("KEY_ZOOM_CHOICE", i).apply();
    }

    public static String getExposureName() {
        return exposureNames[exposureIndex];
    }

    /**
     * Throws IndexOutOfBoundsException when focusModeIndex is beyond the active camera's list,
     * which includes the empty list of a camera whose modes were never filled.
     */
    public static String getFocusMode() {
        return focusModes[cameraIndex].get(focusModeIndex);
    }

    public static List<Integer> getExposureValues() {
        return exposureValues[cameraIndex];
    }

    /**
     * Unboxes the Integer stored at exposureIndex in the active camera's list.
     */
    public static int getExposureValue() {
        return exposureValues[cameraIndex].get(exposureIndex);
    }

    public static List<String> getFlashModes() {
        return flashValues[cameraIndex];
    }

    public static String getFlashMode() {
        return flashValues[cameraIndex].get(flashIndex);
    }

    public static List<String> getFocusModes() {
        return focusModes[cameraIndex];
    }

    // Sizes are packed as (height << 16) | width.
    public static int getPictureWidth() {
        // The low 16 bits hold the width, so a packed (1080 << 16) | 1920 yields 1920.
        return pictureSizes[cameraIndex].get(pictureSizeIndex) & 65535;
    }

    public static int getPictureHeight() {
        // The shift moves the height down and the mask keeps 16 bits; (1080 << 16) | 1920 yields
        // 1080.
        return (pictureSizes[cameraIndex].get(pictureSizeIndex) >> 16) & 65535;
    }

    public static int getPreviewWidth() {
        return previewSizes[cameraIndex].get(previewSizeIndex) & 65535;
    }

    public static int getPreviewHeight() {
        return (previewSizes[cameraIndex].get(previewSizeIndex) >> 16) & 65535;
    }

    public static String getColorEffect() {
        return colorEffectValues[cameraIndex].get(colorEffectIndex);
    }

    public static List<String> getColorEffects() {
        return colorEffectValues[cameraIndex];
    }

    public static String getSceneMode() {
        return sceneModeValues[cameraIndex].get(sceneModeIndex);
    }

    public static List<String> getSceneModes() {
        return sceneModeValues[cameraIndex];
    }

    public static int getVideoWidth() {
        return videoSizes[cameraIndex].get(videoSizeIndex) & 65535;
    }

    public static int getVideoHeight() {
        return (videoSizes[cameraIndex].get(videoSizeIndex) >> 16) & 65535;
    }

    /**
     * Same seconds-to-millis scaling as getIntervalMillis, applied to videoTimes at
     * videoTimeIndex.
     */
    public static int getVideoTimeMillis() {
        return videoTimes[videoTimeIndex] * 1000;
    }

    public static String getWhiteBalance() {
        return whiteBalanceValues[cameraIndex].get(whiteBalanceIndex);
    }

    public static List<String> getWhiteBalances() {
        return whiteBalanceValues[cameraIndex];
    }

    public static List<Integer> getZoomValues() {
        return zoomValues[cameraIndex];
    }

    /**
     * Key layout appends the camera index and then the item index with no separator. For example,
     * camera 0 with two preview sizes writes KEY_PREVIEW_SIZE_SIZE0 = 2, KEY_PREVIEW_SIZE_DATA00
     * and KEY_PREVIEW_SIZE_DATA01. Selection indices other than the video time are not written
     * here; the setters persist them.
     */
    public static void saveSettings() {
        int size;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("KEY_CAMERA_SIZE", cameraCount);
        edit.putInt("KEY_VIDEO_TIME_CHOICE", videoTimeIndex);
        // The per-camera arrays must hold at least cameraCount entries, which initCameraSlots
        // guarantees.
        for (int i = 0; i < cameraCount; i++) {
            edit.putString("KEY_CAMERA_NAME" + i, cameraNames[i]);
            edit.putInt("KEY_CAMERA_FACING" + i, cameraFacings[i]);
            // A null list is stored as a count of 0 with no data entries.
            size = previewSizes[i] != null ? previewSizes[i].size() : 0;
            edit.putInt("KEY_PREVIEW_SIZE_SIZE" + i, size);
            for (int i2 = 0; i2 < size; i2++) {
                edit.putInt("KEY_PREVIEW_SIZE_DATA" + i + i2, previewSizes[i].get(i2));
            }
            int size2 = pictureSizes[i] != null ? pictureSizes[i].size() : 0;
            edit.putInt("KEY_PICTURE_SIZE_SIZE" + i, size2);
            for (size = 0; size < size2; size++) {
                edit.putInt("KEY_PICTURE_SIZE_DATA" + i + size, pictureSizes[i].get(size));
            }
            size2 = videoSizes[i] != null ? videoSizes[i].size() : 0;
            edit.putInt("KEY_VIDEO_SIZE_SIZE" + i, size2);
            for (size = 0; size < size2; size++) {
                edit.putInt("KEY_VIDEO_SIZE_DATA" + i + size, videoSizes[i].get(size));
            }
            // When a feature's support flag is false, the count is written as 0 and no data
            // follows, even if the list has entries.
            size = focusSupported[i] ? focusModes[i].size() : 0;
            edit.putInt("KEY_FOCUS_MODE_SIZE" + i, size);
            for (int i3 = 0; i3 < size; i3++) {
                edit.putString("KEY_FOCUS_MODE_DATA" + i + i3, focusModes[i].get(i3));
            }
            size = exposureSupported[i] ? exposureValues[i].size() : 0;
            edit.putInt("KEY_EXPOSURE_COMPENSATION_SIZE" + i, size);
            for (int i4 = 0; i4 < size; i4++) {
                edit.putInt("KEY_EXPOSURE_COMPENSATION_DATA" + i + i4, exposureValues[i].get(i4));
            }
            // Written outside any support check, so every slot gets an offset and a step.
            edit.putInt("KEY_EXPOSURE_COMPENSATION_OFF" + i, exposureOffsets[i]);
            edit.putFloat("KEY_EXPOSURE_COMPENSATION_STEP" + i, exposureSteps[i]);
            size = whiteBalanceSupported[i] ? whiteBalanceValues[i].size() : 0;
            edit.putInt("KEY_WHITE_BALANCE_SIZE" + i, size);
            for (int i5 = 0; i5 < size; i5++) {
                edit.putString("KEY_WHITE_BALANCE_DATA" + i + i5, whiteBalanceValues[i].get(i5));
            }
            size = sceneModeSupported[i] ? sceneModeValues[i].size() : 0;
            edit.putInt("KEY_SCENE_MODE_SIZE" + i, size);
            for (int i6 = 0; i6 < size; i6++) {
                edit.putString("KEY_SCENE_MODE_DATA" + i + i6, sceneModeValues[i].get(i6));
            }
            size = colorEffectSupported[i] ? colorEffectValues[i].size() : 0;
            edit.putInt("KEY_COLOR_EFFECT_SIZE" + i, size);
            for (int i7 = 0; i7 < size; i7++) {
                edit.putString("KEY_COLOR_EFFECT_DATA" + i + i7, colorEffectValues[i].get(i7));
            }
            size = zoomSupported[i] ? zoomValues[i].size() : 0;
            edit.putInt("KEY_ZOOM_SIZE" + i, size);
            for (int i8 = 0; i8 < size; i8++) {
                edit.putInt("KEY_ZOOM_DATA" + i + i8, zoomValues[i].get(i8));
            }
            size = flashSupported[i] ? flashValues[i].size() : 0;
            edit.putInt("KEY_FLASH_MODE_SIZE" + i, size);
            for (int i9 = 0; i9 < size; i9++) {
                edit.putString("KEY_FLASH_MODE_DATA" + i + i9, flashValues[i].get(i9));
            }
            edit.putBoolean("KEY_STABILIZER_DATA" + i, stabilizerSupported[i]);
        }
        // Every put goes through this one editor and one apply, so the flag is written in the same
        // batch as the data before it.
        edit.putBoolean("KEY_SAVE_FLAG", true);
        edit.apply();
    }
}
