/*
 * Builds the start screen of an interval camera. It wires one settings file and two folder-list
 * files into static stores, then fills per-camera capability lists, either by opening each camera
 * or from the saved snapshot. It then restores the user's choices and builds the display names the
 * setting screens show. Spinners, a mode radio group, a checkbox and buttons write choices back as
 * they change, and showSettings keeps the camera and size line current. The start button's
 * confirmation ends in startDefaultMode or startBackgroundMode, which pick an activity or
 * foreground service from format, type and duration.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.AdCounter;
import app.camera.CameraSettings;
import app.camera.CameraSettingsLookup;
import app.camera.DialogActionListener;
import app.camera.FolderListStore;
import app.camera.ImageSaver;
import app.camera.IntPrefs;
import app.camera.IntegerPrefs;
import app.camera.MainActivityClickListener;
import app.camera.MainButtonClickListener;
import app.camera.MainCancelListener;
import app.camera.MainDialogClickListener;
import app.camera.MainModeRadioListener;
import app.camera.SettingsStore;
import app.camera.StorageUtil;
import app.camera.StringPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.RewardedAd;

/**
 * Start screen: reads what the cameras can do (from the cameras on the first run, from the saved
 * snapshot later), shows the shooting choices and starts the capture screen or service they route
 * to.
 */
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener, RewardedAd.LoadCallback {

    /**
     * Same object as this, set in onCreate for code that needs the activity as a plain Activity.
     */
    public Activity host;
    /**
     * The loaded rewarded ad, null until onAdLoaded delivers one.
     */
    public RewardedAd launcher;
    /** The ad button; on only while an ad is loaded. */
    public Button adButton;
    public View backgroundLayout;
    /**
     * Last dialog built by resetState or showDialog, kept so its listeners can reach it.
     */
    public Dialog currentDialog;
    /** Follow-up of a one-button notice, read by MainDialogClickListener. */
    public int pendingAction;
    /**
     * Refreshed by onResume and compared with 200 in resetState; it is 0 while storage is not
     * mounted, so the start is refused.
     */
    public int freeSpaceMb;

    public TextView settingsText;
    /**
     * Start, burst, list and test, in that order; setButtonsEnabled switches all four, while the
     * stop and ad buttons stay outside the array.
     */
    public Button[] buttons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One settings file holds the camera snapshot, the choices and the ad counters.
        SharedPreferences prefs = getSharedPreferences("KEY_SETTINGS", MODE_PRIVATE);
        // The static stores get their files before any load below, since readCameras,
        // saveSettings, loadCameras and loadChoices read or write through them.
        CameraSettings.prefs = prefs;
        SettingsStore.preferences = prefs;
        AdCounter.prefs = prefs;
        // List 0 is the file ImageSaver appends each photo folder to, list 1 the videos.
        FolderListStore.prefs = new SharedPreferences[]{getSharedPreferences("KEY_LIST_TAG", MODE_PRIVATE),
                getSharedPreferences("KEY_VIDEO_LIST_TAG", MODE_PRIVATE)};
        FolderListStore.appContext = getApplicationContext();
        ImageSaver.context = getApplicationContext();
        // The lookups must exist before readCameras, whose addModes keeps only modes named here,
        // and before buildNames, which maps each mode to its display position.
        CameraSettingsLookup.focusModes = indexMap(R.array.focus_value);
        CameraSettingsLookup.whiteBalances = indexMap(R.array.white_balance_value);
        CameraSettingsLookup.sceneModes = indexMap(R.array.scene_mode_value);
        CameraSettingsLookup.colorEffects = indexMap(R.array.color_effect_value);
        CameraSettingsLookup.flashModes = indexMap(R.array.flash_value);
        // When the flag is false or absent, every camera is opened and the snapshot written;
        // otherwise no camera is opened at startup.
        if (prefs.getBoolean("KEY_SAVE_FLAG", false)) {
            loadCameras(prefs);
        } else {
            readCameras();
            CameraSettings.saveSettings();
        }
        // Choices come after the camera data because the exposure default reads the chosen
        // camera's offset. buildNames comes after both because it reads the chosen camera's lists.
        loadChoices(prefs);
        buildNames();

        setContentView(R.layout.main);
        host = this;
        settingsText = findViewById(R.id.main_tv_settings);
        // Each spinner opens at its stored index; the duration and interval positions also index
        // the durations and intervals arrays loaded in loadChoices.
        setSpinner(R.id.main_spinner_format, R.array.main_format_string, CameraSettings.formatIndex);
        setSpinner(R.id.main_spinner_type, R.array.main_type_string, CameraSettings.typeIndex);
        setSpinner(R.id.main_spinner_duration, R.array.main_duration_string, CameraSettings.durationIndex);
        setSpinner(R.id.main_spinner_interval, R.array.main_interval_string, CameraSettings.intervalIndex);
        setSpinner(R.id.main_spinner_position, R.array.main_position_string, SettingsStore.gravityIndex);
        // The stored mode is checked before the listener is set, so no notice shows on create.
        RadioGroup screenGroup = findViewById(R.id.main_rg_screen);
        // The stored mode is tested in order: background first, then screen hide, else screen
        // display.
        screenGroup.check(SettingsStore.isBackgroundMode() ? R.id.main_rb_background
                : SettingsStore.isScreenHideMode() ? R.id.main_rb_screen_hide : R.id.main_rb_screen_display);
        screenGroup.setOnCheckedChangeListener(new MainModeRadioListener(this));
        backgroundLayout = findViewById(R.id.main_ll_background);
        // The background-only controls are visible only in background mode at create time; the
        // radio listener holds the activity and can change this later.
        backgroundLayout.setVisibility(SettingsStore.isBackgroundMode() ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_bt_stop).setOnClickListener(new MainActivityClickListener(this, 9));
        CheckBox deleteBox = findViewById(R.id.main_cb_old_file_delete);
        deleteBox.setChecked(SettingsStore.deleteOldFiles);
        deleteBox.setOnClickListener(new MainActivityClickListener(this, 3));
        buttons = new Button[]{findViewById(R.id.main_bt_start), findViewById(R.id.main_bt_burst),
                findViewById(R.id.main_bt_list), findViewById(R.id.main_bt_test)};
        buttons[0].setOnClickListener(new MainButtonClickListener(this, 1));
        buttons[1].setOnClickListener(new MainButtonClickListener(this, 0));
        buttons[2].setOnClickListener(new MainActivityClickListener(this, 1));
        buttons[3].setOnClickListener(new MainActivityClickListener(this, 2));
        adButton = findViewById(R.id.main_bt_ad);
        adButton.setOnClickListener(new MainActivityClickListener(this, 0));
        // Runs after settingsText is found, since it writes into it.
        showSettings();
        // adButton is enabled only in onAdLoaded, which this load calls back.
        RewardedAd.load(this, this);
    }

    /**
     * Free space is measured each time the screen comes back; unmounted storage counts as 0 MB.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reset first so unmounted storage leaves 0 rather than the previous reading; the quotient
        // is then truncated to an int.
        freeSpaceMb = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            freeSpaceMb = (int) StorageUtil.freeSpaceQuotient(1024, 1024);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning screen turns the buttons back on; requestCode and resultCode are not
        // checked.
        setButtonsEnabled(true);
        // A capture ended with state 8 by the usage limit says so.
        if (8 == CameraSettings.captureState && (AdCounter.adTakeNumber <= 0 || AdCounter.adTakeTime <= 0)) {
            showMessage(R.string.ad_error);
        }
        showSettings();
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        // Kept for the ad button's click listener, which is usable only once an ad exists.
        launcher = ad;
        adButton.setEnabled(true);
    }

    /** Value → position maps of a Camera.Parameters value array, positions in its display array. */
    public final Map<String, Integer> indexMap(int arrayId) {
        // Example: values {"auto","macro"} give auto→0 and macro→1; a value repeated in the array
        // keeps its last position.
        String[] values = getResources().getStringArray(arrayId);
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            map.put(values[i], i);
        }
        return map;
    }

    /**
     * First run: every camera is opened once. Sizes pack as (long side << 16) | short side; modes
     * the display arrays do not name are left out; a feature is supported when its list is not
     * empty.
     */
    public final void readCameras() {
        // The slot arrays are sized to the camera count before the loop fills each index i.
        int count = Camera.getNumberOfCameras();
        CameraSettings.initCameraSlots(count);
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            CameraSettings.cameraFacings[i] = info.facing;
            CameraSettings.cameraNames[i] = getString(R.string.camera) + " " + i;
            Camera camera = Camera.open(i);
            Camera.Parameters params = camera.getParameters();
            // Only the parameters are needed, so the camera is released as soon as they are read
            // and before the lists are filled.
            camera.release();
            addSizes(CameraSettings.previewSizes[i], params.getSupportedPreviewSizes());
            addSizes(CameraSettings.pictureSizes[i], params.getSupportedPictureSizes());
            // Without a video size list the preview sizes are used, as the platform does.
            addSizes(CameraSettings.videoSizes[i], params.getSupportedVideoSizes() != null
                    ? params.getSupportedVideoSizes() : params.getSupportedPreviewSizes());
            CameraSettings.focusSupported[i] = addModes(CameraSettings.focusModes[i], params.getSupportedFocusModes(), CameraSettingsLookup.focusModes);
            CameraSettings.whiteBalanceSupported[i] = addModes(CameraSettings.whiteBalanceValues[i], params.getSupportedWhiteBalance(), CameraSettingsLookup.whiteBalances);
            CameraSettings.sceneModeSupported[i] = addModes(CameraSettings.sceneModeValues[i], params.getSupportedSceneModes(), CameraSettingsLookup.sceneModes);
            CameraSettings.colorEffectSupported[i] = addModes(CameraSettings.colorEffectValues[i], params.getSupportedColorEffects(), CameraSettingsLookup.colorEffects);
            CameraSettings.flashSupported[i] = addModes(CameraSettings.flashValues[i], params.getSupportedFlashModes(), CameraSettingsLookup.flashModes);
            // Exposure runs min..max; the offset is the position of 0.
            int min = params.getMinExposureCompensation();
            int max = params.getMaxExposureCompensation();
            // Example: min -3 and max 3 add -3..3, seven entries, and the offset 3 marks 0 EV at
            // index 3. When min equals max nothing is added and exposure counts as unsupported.
            for (int value = min; min < max && value <= max; value++) {
                CameraSettings.exposureValues[i].add(value);
            }
            CameraSettings.exposureSupported[i] = min < max;
            CameraSettings.exposureOffsets[i] = -min;
            // The step is the EV per unit of compensation; buildNames multiplies each value by it
            // for the labels.
            CameraSettings.exposureSteps[i] = params.getExposureCompensationStep();
            if (params.isZoomSupported()) {
                // Zoom ratios are in hundredths, 100 being 1x; buildNames divides by 100 for the
                // labels.
                CameraSettings.zoomValues[i].addAll(params.getZoomRatios());
            }
            // The list is empty both when zoom is unsupported and when the camera returns no
            // ratios.
            CameraSettings.zoomSupported[i] = !CameraSettings.zoomValues[i].isEmpty();
            CameraSettings.stabilizerSupported[i] = params.isVideoStabilizationSupported();
        }
    }

    public static void addSizes(List<Integer> out, List<Camera.Size> sizes) {
        for (Camera.Size size : sizes) {
            // Each size is stored long side first, so 1920x1080 and 1080x1920 both give 1920 << 16
            // | 1080 = 125830200. showSettings unpacks with >> 16 and & 65535, so each side must
            // stay below 65536.
            out.add(Math.max(size.width, size.height) << 16 | Math.min(size.width, size.height));
        }
    }

    /**
     * Returns whether out holds anything after adding, so a list that already has entries counts
     * as supported; a null mode list adds nothing.
     */
    public static boolean addModes(List<String> out, List<String> modes, Map<String, Integer> known) {
        if (modes != null) {
            for (String mode : modes) {
                if (known.containsKey(mode)) {
                    out.add(mode);
                }
            }
        }
        return !out.isEmpty();
    }

    /**
     * Later runs: the snapshot CameraSettings.saveSettings wrote, read back under the same keys.
     * Unsupported features were saved with count 0, so a feature is supported when it has entries.
     */
    public final void loadCameras(SharedPreferences prefs) {
        // A count of 0, as on a missing key, leaves every slot list empty and every feature
        // unsupported.
        int count = prefs.getInt("KEY_CAMERA_SIZE", 0);
        CameraSettings.initCameraSlots(count);
        for (int i = 0; i < count; i++) {
            // Name and stabilizer keys are the key plus the camera index, e.g. "KEY_CAMERA_NAME0";
            // the lists go through IntPrefs, IntegerPrefs and StringPrefs with _SIZE and _DATA
            // suffixes.
            CameraSettings.cameraNames[i] = prefs.getString("KEY_CAMERA_NAME" + i, "");
            CameraSettings.cameraFacings[i] = IntPrefs.readInt("KEY_CAMERA_FACING", i, prefs, 0);
            readInts(prefs, "KEY_PREVIEW_SIZE", i, CameraSettings.previewSizes[i]);
            readInts(prefs, "KEY_PICTURE_SIZE", i, CameraSettings.pictureSizes[i]);
            readInts(prefs, "KEY_VIDEO_SIZE", i, CameraSettings.videoSizes[i]);
            CameraSettings.focusSupported[i] = readStrings(prefs, "KEY_FOCUS_MODE", i, CameraSettings.focusModes[i]);
            // Exposure support here comes from the saved value count, while readCameras derived it
            // from min < max; an empty range gives false either way.
            CameraSettings.exposureSupported[i] = readInts(prefs, "KEY_EXPOSURE_COMPENSATION", i, CameraSettings.exposureValues[i]);
            CameraSettings.exposureOffsets[i] = IntPrefs.readInt("KEY_EXPOSURE_COMPENSATION_OFF", i, prefs, 0);
            CameraSettings.exposureSteps[i] = prefs.getFloat("KEY_EXPOSURE_COMPENSATION_STEP" + i, 0.0f);
            CameraSettings.whiteBalanceSupported[i] = readStrings(prefs, "KEY_WHITE_BALANCE", i, CameraSettings.whiteBalanceValues[i]);
            CameraSettings.sceneModeSupported[i] = readStrings(prefs, "KEY_SCENE_MODE", i, CameraSettings.sceneModeValues[i]);
            CameraSettings.colorEffectSupported[i] = readStrings(prefs, "KEY_COLOR_EFFECT", i, CameraSettings.colorEffectValues[i]);
            CameraSettings.zoomSupported[i] = readInts(prefs, "KEY_ZOOM", i, CameraSettings.zoomValues[i]);
            CameraSettings.flashSupported[i] = readStrings(prefs, "KEY_FLASH_MODE", i, CameraSettings.flashValues[i]);
            CameraSettings.stabilizerSupported[i] = prefs.getBoolean("KEY_STABILIZER_DATA" + i, false);
        }
    }

    public static boolean readInts(SharedPreferences prefs, String key, int camera, List<Integer> out) {
        // Example: key "KEY_ZOOM" reads the count under "KEY_ZOOM_SIZE" for this camera, then that
        // many values under "KEY_ZOOM_DATA". A missing count reads 0, adds nothing and returns
        // false.
        int size = IntPrefs.readInt(key + "_SIZE", camera, prefs, 0);
        for (int j = 0; j < size; j++) {
            out.add(IntegerPrefs.readInteger(key + "_DATA", camera, j, prefs, 0));
        }
        return size > 0;
    }

    public static boolean readStrings(SharedPreferences prefs, String key, int camera, List<String> out) {
        int size = IntPrefs.readInt(key + "_SIZE", camera, prefs, 0);
        for (int j = 0; j < size; j++) {
            out.add(StringPrefs.readString(key + "_DATA", camera, j, prefs, ""));
        }
        return size > 0;
    }

    /**
     * The stored choices (the keys the setters write) and the ad counters, 0 when never earned.
     */
    public final void loadChoices(SharedPreferences prefs) {
        // The stored choices are indices into these arrays; for example, durations[durationIndex]
        // decides the screen in startDefaultMode.
        CameraSettings.durations = getResources().getIntArray(R.array.main_duration_int);
        CameraSettings.intervals = getResources().getIntArray(R.array.main_interval_int);
        CameraSettings.videoBitRates = getResources().getIntArray(R.array.main_quality_int);
        CameraSettings.cameraIndex = prefs.getInt("KEY_CAMERA_CHOICE", 0);
        CameraSettings.formatIndex = prefs.getInt("KEY_FORMAT_CHOICE", 0);
        CameraSettings.typeIndex = prefs.getInt("KEY_TYPE_CHOICE", 0);
        CameraSettings.durationIndex = prefs.getInt("KEY_DURATION_CHOICE", 0);
        CameraSettings.intervalIndex = prefs.getInt("KEY_INTERVAL_CHOICE", 0);
        CameraSettings.previewSizeIndex = prefs.getInt("KEY_PREVIEW_SIZE_CHOICE", 0);
        CameraSettings.pictureSizeIndex = prefs.getInt("KEY_PICTURE_SIZE_CHOICE", 0);
        CameraSettings.videoSizeIndex = prefs.getInt("KEY_VIDEO_SIZE_CHOICE", 0);
        CameraSettings.videoTimeIndex = prefs.getInt("KEY_VIDEO_TIME_CHOICE", 0);
        CameraSettings.focusModeIndex = prefs.getInt("KEY_FOCUS_MODE_CHOICE", 0);
        // The default is the position of 0 EV, e.g. 3 for a range of -3..3, so a first run starts
        // with no compensation.
        CameraSettings.exposureIndex = prefs.getInt("KEY_EXPOSURE_COMPENSATION_CHOICE", CameraSettings.getExposureOffset());
        CameraSettings.whiteBalanceIndex = prefs.getInt("KEY_WHITE_BALANCE_CHOICE", 0);
        CameraSettings.sceneModeIndex = prefs.getInt("KEY_SCENE_MODE_CHOICE", 0);
        CameraSettings.colorEffectIndex = prefs.getInt("KEY_COLOR_EFFECT_CHOICE", 0);
        CameraSettings.zoomIndex = prefs.getInt("KEY_ZOOM_CHOICE", 0);
        CameraSettings.flashIndex = prefs.getInt("KEY_FLASH_MODE_CHOICE", 0);
        CameraSettings.orientation = prefs.getInt("KEY_ORIENTATION_CHOICE", 0);
        CameraSettings.qualityIndex = prefs.getInt("KEY_QUALITY_CHOICE", 0);
        CameraSettings.stabilizerIndex = prefs.getInt("KEY_STABILIZER_CHOICE", 0);
        SettingsStore.screenMode = prefs.getInt("KEY_SCREEN", 0);
        SettingsStore.deleteOldFiles = prefs.getBoolean("KEY_OLD_FILE_DELETE_FLAG", false);
        // gravityIndex is the overlay position of background mode, an index into gravityValues.
        SettingsStore.gravityIndex = prefs.getInt("KEY_GRAVITY_CHOICE", 0);
        // These counters gate resetState: if either take counter is 0 or less, nothing starts.
        AdCounter.adTakeNumber = prefs.getInt("KEY_AD_TAKE_NUMBER", 0);
        AdCounter.adTakeTime = prefs.getInt("KEY_AD_TAKE_TIME", 0);
        AdCounter.adVideoTime = prefs.getInt("KEY_AD_VIDEO_TIME", 0);
    }

    /**
     * Display names of the chosen camera's modes, in its list order, as the setting screens read
     * them; exposure as signed EV with one decimal, zoom as the ratio.
     */
    public final void buildNames() {
        CameraSettings.focusNames = names(R.array.focus_string, CameraSettings.getFocusModes(), CameraSettingsLookup.focusModes);
        CameraSettings.whiteBalanceNames = names(R.array.white_balance_string, CameraSettings.getWhiteBalances(), CameraSettingsLookup.whiteBalances);
        CameraSettings.sceneModeNames = names(R.array.scene_mode_string, CameraSettings.getSceneModes(), CameraSettingsLookup.sceneModes);
        CameraSettings.colorEffectNames = names(R.array.color_effect_string, CameraSettings.getColorEffects(), CameraSettingsLookup.colorEffects);
        CameraSettings.flashNames = names(R.array.flash_string, CameraSettings.getFlashModes(), CameraSettingsLookup.flashModes);
        ArrayList<String> exposureNames = new ArrayList<>();
        // Each label is value × step rounded to one decimal. At step 0.5, value 2 gives "+1.0", -3
        // gives "-1.5", and 0 gives "0.0" with no sign.
        for (int exposure : CameraSettings.getExposureValues()) {
            exposureNames.add((0 < exposure ? "+" : "") + Math.round(exposure * CameraSettings.getExposureStep() * 10.0f) / 10.0f);
        }
        CameraSettings.setExposureNames(exposureNames);
        List<Integer> zoomValues = CameraSettings.getZoomValues();
        CameraSettings.zoomNames = new String[zoomValues.size()];
        for (int i = 0; i < zoomValues.size(); i++) {
            // Example: a ratio of 150 becomes "1.5".
            CameraSettings.zoomNames[i] = String.valueOf(zoomValues.get(i) / 100.0f);
        }
    }

    public final String[] names(int arrayId, List<String> modes, Map<String, Integer> map) {
        String[] labels = getResources().getStringArray(arrayId);
        String[] names = new String[modes.size()];
        for (int i = 0; i < names.length; i++) {
            // The value and display arrays must list modes in the same order, since a value's
            // position in one picks the label in the other.
            names[i] = labels[map.get(modes.get(i))];
        }
        return names;
    }

    public final void setSpinner(int viewId, int arrayId, int position) {
        Spinner spinner = findViewById(viewId);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId, R.layout.spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // false asks for no animation; the listener is attached only after the stored position is
        // set, and it saves each later pick.
        spinner.setSelection(position, false);
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Chosen camera and the size the chosen format and type shoot at.
     */
    public final void showSettings() {
        // Video format reads the video sizes, photo preview type reads the preview size, and other
        // photo types read the picture sizes; each index is the stored choice for that list.
        int size = !CameraSettings.isPhotoFormat() ? CameraSettings.getVideoSizes().get(CameraSettings.videoSizeIndex)
                : CameraSettings.isPreviewType() ? CameraSettings.getPreviewSize(CameraSettings.previewSizeIndex)
                : CameraSettings.getPictureSizes().get(CameraSettings.pictureSizeIndex);
        // Example: packed 125830200 shows as "1920 x 1080" after the camera name.
        settingsText.setText(CameraSettings.cameraNames[CameraSettings.cameraIndex] + "  " + (size >> 16) + " x " + (size & 65535));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The view id tells which spinner fired; any id not matched here falls through to the
        // overlay position.
        int viewId = parent.getId();
        if (viewId == R.id.main_spinner_format) {
            CameraSettings.setFormatIndex(position);
        } else if (viewId == R.id.main_spinner_type) {
            CameraSettings.setTypeIndex(position);
        } else if (viewId == R.id.main_spinner_duration) {
            // Duration and interval are stored here directly, under the keys loadChoices reads.
            CameraSettings.durationIndex = position;
            CameraSettings.prefs.edit().putInt("KEY_DURATION_CHOICE", position).apply();
        } else if (viewId == R.id.main_spinner_interval) {
            CameraSettings.intervalIndex = position;
            CameraSettings.prefs.edit().putInt("KEY_INTERVAL_CHOICE", position).apply();
        } else {
            SettingsStore.gravityIndex = position;
            SettingsStore.preferences.edit().putInt("KEY_GRAVITY_CHOICE", position).apply();
        }
        // Format and type change which size list showSettings reads, so the line is redrawn after
        // every pick.
        showSettings();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public final void setButtonsEnabled(boolean enabled) {
        // Only the four main buttons are switched.
        for (Button button : buttons) {
            button.setEnabled(enabled);
        }
    }

    public final void showMessage(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Start button: both usage counters must be left and 200 MB free, then the start is confirmed.
     * Every path that starts nothing turns the buttons back on.
     */
    public final void resetState() {
        // The counters are checked before free space, so an exhausted counter shows its message
        // even when space is short.
        if (AdCounter.adTakeTime <= 0 || AdCounter.adTakeNumber <= 0) {
            showMessage(R.string.ad_error);
            setButtonsEnabled(true);
        } else if (200 > freeSpaceMb) {
            showMessage(R.string.free_space_error_message);
            setButtonsEnabled(true);
        } else {
            // Yes is handled by DialogActionListener, no by MainDialogClickListener with action 0,
            // and cancelling by MainCancelListener.
            currentDialog = new AlertDialog.Builder(this).setTitle(R.string.check).setMessage(R.string.main_start_message)
                    .setPositiveButton(R.string.yes, new DialogActionListener(this))
                    .setNegativeButton(R.string.no, new MainDialogClickListener(this, 0))
                    .setOnCancelListener(new MainCancelListener(this)).create();
            currentDialog.show();
        }
    }

    /**
     * One-button notice; action is what the button does next (see MainDialogClickListener).
     */
    public final void showDialog(int action, int titleId, int messageId, int buttonId) {
        // Stored before the dialog shows, so the button's listener, built with action 1, can read
        // it on click.
        pendingAction = action;
        currentDialog = new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(buttonId, new MainDialogClickListener(this, 1))
                .setOnCancelListener(new MainCancelListener(this)).create();
        currentDialog.show();
    }

    /**
     * Screen display or screen hide mode: photos at 0.1/0.5/1 s (codes -10/-5/0) from preview
     * frames or takePicture, longer intervals through PhotoWaitActivity, video through
     * VideoActivity. false only turns the buttons back on.
     */
    public final void startDefaultMode(boolean start) {
        if (!start) {
            setButtonsEnabled(true);
            return;
        }
        Class<?> screen;
        if (!CameraSettings.isPhotoFormat()) {
            screen = VideoActivity.class;
        } else if (0 < CameraSettings.durations[CameraSettings.durationIndex]) {
            screen = PhotoWaitActivity.class;
        } else {
            screen = CameraSettings.isPreviewType() ? PhotoPreviewActivity.class : PhotoCameraActivity.class;
        }
        // Picks, by format index, which of the two folder-list files the capture records its
        // folders to.
        FolderListStore.prefIndex = CameraSettings.formatIndex;
        // Request code 1 is not checked in onActivityResult; any return re-enables the buttons.
        startActivityForResult(new Intent(this, screen), 1);
    }

    /**
     * Background mode: the service that matches format and type (the split ServiceFinishActivity
     * stops by). The buttons stay off while it runs; the stop button ends it. false only turns the
     * buttons back on.
     */
    public final void startBackgroundMode(boolean start) {
        if (!start) {
            setButtonsEnabled(true);
            return;
        }
        Intent intent = new Intent(this, !CameraSettings.isPhotoFormat() ? VideoService.class
                : CameraSettings.isPreviewType() ? PhotoPreviewService.class : PhotoCameraService.class);
        FolderListStore.prefIndex = CameraSettings.formatIndex;
        // From Android 8 a background start must use startForegroundService, and the service must
        // then call startForeground; PhotoCameraService does so first thing in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }
}
