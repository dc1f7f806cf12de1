/*
 * Sets up the burst-capture screen the first time its preview surface is created. surfaceCreated
 * opens the camera, reads the view size and wires the camera-facing and orientation buttons. It
 * builds a spinner or seek bar for each camera feature that CameraSettings reports as supported
 * and hides the rest. It then resets the burst counters and starts a timer that runs
 * BurstTimerTask every 33 ms. That task posts ActivityRunnable ticks to the activity's handler, so
 * all later burst work runs through the fields set here.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.concurrent.Executors;

public class BurstSurfaceCallback implements SurfaceHolder.Callback {
    public final BurstActivity activity;

    public BurstSurfaceCallback(BurstActivity burstActivity) {
        this.activity = burstActivity;
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A camera already held means setup has run, so a re-created surface leaves the existing
        // controls, timer task and executor alone.
        if (this.activity.camera != null) {
            return;
        }
        // When the stored settings select video format or camera type, the format, type and
        // preview-size indexes all return to 0. This runs before openCamera and before the
        // resolution spinner reads previewSizeIndex.
        if (CameraSettings.isVideoFormat() || CameraSettings.isCameraType()) {
            CameraSettings.setFormatIndex(0);
            CameraSettings.setTypeIndex(0);
            CameraSettings.setPreviewSizeIndex(0);
        }
        // openCamera must leave activity.camera set, since the following lines use it without a
        // null check.
        this.activity.openCamera();
        BurstActivity burstActivity = this.activity;
        // viewWidth and viewHeight are taken after openCamera and before updatePreviewLayout runs.
        burstActivity.viewWidth = burstActivity.surfaceView.getWidth();
        BurstActivity burstActivity2 = this.activity;
        burstActivity2.viewHeight = burstActivity2.surfaceView.getHeight();
        this.activity.camera.stopPreview();
        this.activity.camera.setErrorCallback(this.activity.errorCallback);
        BurstActivity burstActivity3 = this.activity;
        burstActivity3.updatePreviewLayout();
        ImageButton imageButton = (ImageButton) this.activity.findViewById(R.id.burst_ib_camera_id);
        // The camera-switch button is wired only when more than one camera exists, and its icon
        // shows the current facing.
        if (CameraSettings.hasMultipleCameras) {
            imageButton.setOnClickListener(new BurstSettingsClickListener(this.activity, imageButton));
            if (CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                imageButton.setImageResource(R.drawable.ic_baseline_camera_rear_24);
            } else {
                imageButton.setImageResource(R.drawable.ic_baseline_camera_front_24);
            }
            imageButton.setVisibility(View.VISIBLE);
        } else {
            imageButton.setVisibility(View.GONE);
        }
        ImageButton imageButton2 = (ImageButton) this.activity.findViewById(R.id.burst_ib_orientation);
        imageButton2.setOnClickListener(new OrientationToggleListener(this.activity, imageButton2));
        // currentOrientation follows the stored setting, 1 for portrait and 0 for landscape,
        // matching the icon.
        boolean isOrientationOne = CameraSettings.isPortrait();
        if (isOrientationOne) {
            imageButton2.setImageResource(R.drawable.ic_baseline_stay_current_portrait_24);
            this.activity.currentOrientation = 1;
        } else {
            imageButton2.setImageResource(R.drawable.ic_baseline_stay_current_landscape_24);
            this.activity.currentOrientation = 0;
        }
        // Each resolution label comes from getResolutionLabel for one preview size from
        // CameraSettings, kept in the order that the stored index refers to.
        ArrayAdapter createSpinnerAdapter = SpinnerAdapters.createSpinnerAdapter(this.activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
        for (Integer num : CameraSettings.getPreviewSizes()) {
            createSpinnerAdapter.add(this.activity.getResolutionLabel(num));
        }
        BurstActivity burstActivity4 = this.activity;
        burstActivity4.resolutionSpinner = (Spinner) burstActivity4.findViewById(R.id.burst_spinner_resolution);
        this.activity.resolutionSpinner.setAdapter(createSpinnerAdapter);
        // The stored index is restored without animation before the selection listener is
        // attached.
        this.activity.resolutionSpinner.setSelection(CameraSettings.previewSizeIndex, false);
        this.activity.resolutionSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.resolutionSpinner.setOnItemSelectedListener(new BurstSpinnerListener(this.activity));
        BurstActivity burstActivity5 = this.activity;
        // The remaining spinners share one pattern: attach the shared touchListener and a
        // selection listener, then fill and show the spinner only when the feature is supported,
        // else hide it.
        burstActivity5.focusSpinner = (Spinner) burstActivity5.findViewById(R.id.burst_spinner_focus_mode);
        this.activity.focusSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.focusSpinner.setOnItemSelectedListener(new BurstResolutionListener(this.activity));
        if (CameraSettings.isFocusSupported()) {
            ArrayAdapter createSpinnerAdapter2 = SpinnerAdapters.createSpinnerAdapter(this.activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            createSpinnerAdapter2.addAll(CameraSettings.focusNames);
            this.activity.focusSpinner.setAdapter(createSpinnerAdapter2);
            this.activity.focusSpinner.setPrompt(this.activity.getString(R.string.focus_mode));
            this.activity.focusSpinner.setSelection(CameraSettings.focusModeIndex, false);
            this.activity.focusSpinner.setVisibility(View.VISIBLE);
        } else {
            this.activity.focusSpinner.setVisibility(View.GONE);
        }
        BurstActivity burstActivity6 = this.activity;
        burstActivity6.whiteBalanceSpinner = (Spinner) burstActivity6.findViewById(R.id.burst_spinner_white_balance);
        this.activity.whiteBalanceSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.whiteBalanceSpinner.setOnItemSelectedListener(new BurstWhiteBalanceListener(this.activity));
        if (CameraSettings.isWhiteBalanceSupported()) {
            ArrayAdapter createSpinnerAdapter3 = SpinnerAdapters.createSpinnerAdapter(this.activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            createSpinnerAdapter3.addAll(CameraSettings.whiteBalanceNames);
            this.activity.whiteBalanceSpinner.setAdapter(createSpinnerAdapter3);
            this.activity.whiteBalanceSpinner.setPrompt(this.activity.getString(R.string.white_balance));
            this.activity.whiteBalanceSpinner.setSelection(CameraSettings.whiteBalanceIndex, false);
            this.activity.whiteBalanceSpinner.setVisibility(View.VISIBLE);
        } else {
            this.activity.whiteBalanceSpinner.setVisibility(View.GONE);
        }
        BurstActivity burstActivity7 = this.activity;
        burstActivity7.sceneSpinner = (Spinner) burstActivity7.findViewById(R.id.burst_spinner_scene_mode);
        this.activity.sceneSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.sceneSpinner.setOnItemSelectedListener(new BurstSceneModeListener(this.activity));
        if (CameraSettings.isSceneModeSupported()) {
            ArrayAdapter createSpinnerAdapter4 = SpinnerAdapters.createSpinnerAdapter(this.activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            createSpinnerAdapter4.addAll(CameraSettings.sceneModeNames);
            this.activity.sceneSpinner.setAdapter(createSpinnerAdapter4);
            this.activity.sceneSpinner.setPrompt(this.activity.getString(R.string.scene_mode));
            this.activity.sceneSpinner.setSelection(CameraSettings.sceneModeIndex, false);
            this.activity.sceneSpinner.setVisibility(View.VISIBLE);
        } else {
            this.activity.sceneSpinner.setVisibility(View.GONE);
        }
        BurstActivity burstActivity8 = this.activity;
        burstActivity8.effectSpinner = (Spinner) burstActivity8.findViewById(R.id.burst_spinner_color_effect);
        this.activity.effectSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.effectSpinner.setOnItemSelectedListener(new BurstColorEffectListener(this.activity));
        if (CameraSettings.isColorEffectSupported()) {
            ArrayAdapter createSpinnerAdapter5 = SpinnerAdapters.createSpinnerAdapter(this.activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            createSpinnerAdapter5.addAll(CameraSettings.colorEffectNames);
            this.activity.effectSpinner.setAdapter(createSpinnerAdapter5);
            this.activity.effectSpinner.setPrompt(this.activity.getString(R.string.color_effect));
            this.activity.effectSpinner.setSelection(CameraSettings.colorEffectIndex, false);
            this.activity.effectSpinner.setVisibility(View.VISIBLE);
        } else {
            this.activity.effectSpinner.setVisibility(View.GONE);
        }
        BurstActivity burstActivity9 = this.activity;
        burstActivity9.flashButton = (ImageButton) burstActivity9.findViewById(R.id.burst_ib_flash_mode);
        this.activity.flashButton.setOnClickListener(new ActionClickListener(this.activity));
        // The flash button appears only with torchSupported and starts in the off state with
        // torchOn false.
        if (this.activity.torchSupported) {
            this.activity.torchOn = false;
            this.activity.flashButton.setImageResource(R.drawable.ic_baseline_flash_off_24);
            this.activity.flashButton.setVisibility(View.VISIBLE);
        } else {
            this.activity.flashButton.setVisibility(View.GONE);
        }
        BurstActivity burstActivity10 = this.activity;
        burstActivity10.exposureSeekBar = (SeekBar) burstActivity10.findViewById(R.id.burst_sb_exposure_compensation);
        this.activity.exposureSeekBar.setOnSeekBarChangeListener(new BurstExposureSeekListener(this.activity));
        BurstActivity burstActivity11 = this.activity;
        burstActivity11.exposureText = (TextView) burstActivity11.findViewById(R.id.burst_tv_exposure_compensation);
        if (CameraSettings.isExposureSupported()) {
            // The bar's range runs from 0 to the number of names minus 1, so progress is a direct
            // index into exposureNames; seven names give 0..6.
            this.activity.exposureSeekBar.setMax(CameraSettings.exposureNames.length - 1);
            this.activity.exposureSeekBar.setProgress(CameraSettings.exposureIndex);
            this.activity.exposureSeekBar.setVisibility(View.VISIBLE);
            this.activity.exposureText.setText(this.activity.getString(R.string.exposure_compensation_view, CameraSettings.getExposureName()));
            this.activity.exposureText.setVisibility(View.VISIBLE);
        } else {
            this.activity.exposureSeekBar.setVisibility(View.GONE);
            this.activity.exposureText.setVisibility(View.GONE);
        }
        BurstActivity burstActivity12 = this.activity;
        burstActivity12.zoomSeekBar = (SeekBar) burstActivity12.findViewById(R.id.burst_sb_zoom);
        this.activity.zoomSeekBar.setOnSeekBarChangeListener(new BurstZoomSeekListener(this.activity));
        BurstActivity burstActivity13 = this.activity;
        burstActivity13.zoomText = (TextView) burstActivity13.findViewById(R.id.burst_tv_zoom);
        if (CameraSettings.isZoomSupported()) {
            // Zoom uses the same index mapping into zoomNames.
            this.activity.zoomSeekBar.setMax(CameraSettings.zoomNames.length - 1);
            this.activity.zoomSeekBar.setProgress(CameraSettings.zoomIndex);
            this.activity.zoomSeekBar.setVisibility(View.VISIBLE);
            this.activity.zoomText.setText(this.activity.getString(R.string.zoom_view, CameraSettings.getZoomName()));
            this.activity.zoomText.setVisibility(View.VISIBLE);
        } else {
            this.activity.zoomSeekBar.setVisibility(View.GONE);
            this.activity.zoomText.setVisibility(View.GONE);
        }
        BurstActivity burstActivity14 = this.activity;
        // The backlog count starts at 0, and ActivityRunnable ticks update it afterwards.
        burstActivity14.decodeCountText = (TextView) burstActivity14.findViewById(R.id.burst_tv_decode_size);
        this.activity.decodeCountText.setText(String.valueOf(0));
        // Shutter presses reach BurstTouchListener as touch events rather than clicks.
        this.activity.findViewById(R.id.burst_ib_take).setOnTouchListener(new BurstTouchListener(this.activity));
        // The timer and handler are created once and then reused. The timer runs on a daemon
        // thread, and the Handler binds to this callback's thread, which is where the ticks are
        // posted back to.
        if (this.activity.timer == null) {
            this.activity.timer = new Timer(true);
        }
        if (this.activity.handler == null) {
            this.activity.handler = new Handler();
        }
        // Cleanup stays on only when loadList finds entries. freeSpaceMb of 1000 blocks cleanup
        // ticks until state 2 stores a smaller free-space value.
        this.activity.hasOldFolders = SettingsStore.deleteOldFiles;
        if (this.activity.hasOldFolders) {
            this.activity.hasOldFolders = FolderListStore.loadList();
            this.activity.cleanupFinished = true;
            this.activity.freeSpaceMb = 1000;
        }
        // Frames are saved under the app's internal files directory.
        this.activity.saveDirectory = this.activity.getFilesDir();
        // This pattern yields 17-digit stamps running from year to millisecond.
        this.activity.timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        ImageSaver.recordNextFolder = true;
        // Up to five saves run at once on this pool.
        this.activity.saveExecutor = Executors.newFixedThreadPool(5);
        // With drainStartTime at 0, a drain that starts with no backlog stops at its first check;
        // cleanupTick at 0 restarts the one-in-five cleanup cycle.
        this.activity.drainStartTime = 0L;
        this.activity.cleanupTick = 0;
        this.activity.keepFiles = false;
        // Counters are reset before burstState is set to 0 and the timer starts, so the first tick
        // sees a fresh idle state.
        this.activity.initCaptureState();
        this.activity.burstState = 0;
        // The first tick comes after 10 ms and then one every 33 ms, about 30 per second;
        // Timer.schedule with a period uses fixed delay, so ticks drift when the timer thread runs
        // late.
        this.activity.timer.schedule(new BurstTimerTask(this.activity), 10L, 33L);
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
