/*
 * Switches burst mode to the next camera when the switch button is clicked while burstState is 0.
 * The click stops and releases the open camera, advances the shared CameraSettings to the next
 * camera, resets every per-camera index, then has the BurstActivity open the new camera. Each
 * setting control is then rebuilt from the new camera's lists. A supported feature gets a fresh
 * adapter or seek-bar range, its first or offset choice is written to cameraParameters and pushed
 * with setParameters, and its view is shown; an unsupported one is hidden. The button icon is
 * switched last to match the new camera's facing.
 */
package app.camera;

import android.hardware.Camera;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.selsalia.web.simpleintervalcamerafree.BurstActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

import text.SignFormat;

import java.util.ArrayList;

/**
 * Click listener for the burst-mode camera switch button: switches to the
 * next camera and rebuilds the setting controls for it.
 *
 * @see BurstActivity
 * @see CameraSettings
 */
public final class BurstSettingsClickListener implements View.OnClickListener {

    /**
     * Activity whose camera, cameraParameters and setting views are replaced on each accepted
     * click.
     */
    public final BurstActivity burstActivity;
    /**
     * Button whose image is switched to the rear or front camera icon at the end of each accepted
     * click.
     */
    public final ImageButton button;

    public BurstSettingsClickListener(BurstActivity burstActivity, ImageButton button) {
        this.burstActivity = burstActivity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        BurstActivity burstActivity = this.burstActivity;
        ImageButton button = this.button;
        // The click is ignored unless burstState is 0.
        if (burstActivity.burstState == 0) {
            // The preview is stopped before the camera is released. The field is then nulled so
            // the check after openCamera sees only what that call stored; without the null, a
            // failed open would leave the released camera in place and the rebuild would run on
            // it.
            burstActivity.camera.stopPreview();
            burstActivity.camera.release();
            burstActivity.camera = null;
            // From here on, every CameraSettings list and getCameraFacing read in this method
            // describes the newly selected camera.
            CameraSettings.nextCamera();
            // Reset again once the resolution list has been rebuilt from the new camera.
            CameraSettings.setPreviewSizeIndex(0);
            // The picture and video size indexes are shared with the other screens, so they
            // must fit the next camera's lists too.
            CameraSettings.setPictureSizeIndex(0);
            CameraSettings.videoSizeIndex = 0;
            // videoSizeIndex is assigned directly, so the stored choice under
            // KEY_VIDEO_SIZE_CHOICE is written here by hand; apply queues the write without
            // waiting for it.
            CameraSettings.prefs.edit().putInt("KEY_VIDEO_SIZE_CHOICE", 0).apply();
            // The mode indexes are reset before openCamera too; the next camera's lists may be
            // shorter.
            CameraSettings.setFocusIndex(0);
            CameraSettings.setWhiteBalanceIndex(0);
            CameraSettings.setSceneModeIndex(0);
            CameraSettings.setColorEffectIndex(0);
            CameraSettings.setZoomIndex(0);
            // Exposure goes back to the index getExposureOffset returns rather than 0; the
            // exposure block below uses the same offset.
            CameraSettings.setExposureIndex(CameraSettings.getExposureOffset());
            burstActivity.openCamera();
            // A camera that can't be opened has finished the screen.
            if (burstActivity.camera == null) {
                return;
            }
            // Called once the open has succeeded and before any control is rebuilt.
            burstActivity.updatePreviewLayout();
            // Built inline with the same layouts createSpinnerAdapter applies. There is one entry
            // per preview size, labelled by getResolutionLabel and kept in list order, so spinner
            // position equals preview size index.
            ArrayAdapter spinnerAdapter = new ArrayAdapter<>(burstActivity, R.layout.spinner_textview);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            for (Integer size : CameraSettings.getPreviewSizes()) {
                spinnerAdapter.add(burstActivity.getResolutionLabel(size));
            }
            CameraSettings.setPreviewSizeIndex(0);
            burstActivity.resolutionSpinner.setAdapter(spinnerAdapter);
            // The adapter is set before the selection so position 0 refers to the new list;
            // passing false selects without animation.
            burstActivity.resolutionSpinner.setSelection(0, false);
            if (CameraSettings.isFocusSupported()) {
                // Each feature block gets its own adapter; the spinnerAdapter variable is only
                // reused as a holder.
                spinnerAdapter = SpinnerAdapters.createSpinnerAdapter(burstActivity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
                String[] focusLabels = burstActivity.getResources().getStringArray(R.array.focus_string);
                ArrayList<String> nameList = new ArrayList<>();
                for (String mode : CameraSettings.getFocusModes()) {
                    // The label is picked by the index lookupFocusMode returns. An index outside
                    // focus_string throws.
                    String label = focusLabels[CameraSettingsLookup.lookupFocusMode(mode).intValue()];
                    spinnerAdapter.add(label);
                    nameList.add(label);
                }
                // focusNames holds the same labels in the same order as the adapter, so spinner
                // position i and focusNames[i] name the same mode.
                CameraSettings.focusNames = nameList.toArray(new String[0]);
                // Focus index 0 is applied through applyFocusMode, whereas the other blocks write
                // cameraParameters and call setParameters inline.
                burstActivity.applyFocusMode(0);
                burstActivity.focusSpinner.setAdapter(spinnerAdapter);
                burstActivity.focusSpinner.setSelection(CameraSettings.focusModeIndex, false);
                burstActivity.focusSpinner.setVisibility(View.VISIBLE);
            } else {
                burstActivity.focusSpinner.setVisibility(View.GONE);
            }
            if (CameraSettings.isWhiteBalanceSupported()) {
                spinnerAdapter = SpinnerAdapters.createSpinnerAdapter(burstActivity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
                String[] wbLabels = burstActivity.getResources().getStringArray(R.array.white_balance_string);
                ArrayList<String> nameList = new ArrayList<>();
                for (String wb : CameraSettings.getWhiteBalances()) {
                    // Same label lookup as for focus: lookupWhiteBalance gives the index into
                    // white_balance_string.
                    String label = wbLabels[CameraSettingsLookup.lookupWhiteBalance(wb).intValue()];
                    spinnerAdapter.add(label);
                    nameList.add(label);
                }
                CameraSettings.whiteBalanceNames = nameList.toArray(new String[0]);
                // Index 0 is chosen, then its mode is written to cameraParameters and sent to the
                // camera before the spinner shows it.
                CameraSettings.setWhiteBalanceIndex(0);
                burstActivity.cameraParameters.setWhiteBalance(CameraSettings.getWhiteBalance());
                burstActivity.camera.setParameters(burstActivity.cameraParameters);
                burstActivity.whiteBalanceSpinner.setAdapter(spinnerAdapter);
                burstActivity.whiteBalanceSpinner.setSelection(CameraSettings.whiteBalanceIndex, false);
                burstActivity.whiteBalanceSpinner.setVisibility(View.VISIBLE);
            } else {
                burstActivity.whiteBalanceSpinner.setVisibility(View.GONE);
            }
            if (CameraSettings.isSceneModeSupported()) {
                spinnerAdapter = SpinnerAdapters.createSpinnerAdapter(burstActivity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
                String[] sceneLabels = burstActivity.getResources().getStringArray(R.array.scene_mode_string);
                ArrayList<String> nameList = new ArrayList<>();
                for (String mode : CameraSettings.getSceneModes()) {
                    String label = sceneLabels[CameraSettingsLookup.lookupSceneMode(mode).intValue()];
                    spinnerAdapter.add(label);
                    nameList.add(label);
                }
                // Scene names are stored through setSceneModeNames from the list, while focus and
                // white balance assign an array directly.
                CameraSettings.setSceneModeNames(nameList);
                CameraSettings.setSceneModeIndex(0);
                burstActivity.cameraParameters.setSceneMode(CameraSettings.getSceneMode());
                burstActivity.camera.setParameters(burstActivity.cameraParameters);
                burstActivity.sceneSpinner.setAdapter(spinnerAdapter);
                burstActivity.sceneSpinner.setSelection(CameraSettings.sceneModeIndex, false);
                burstActivity.sceneSpinner.setVisibility(View.VISIBLE);
            } else {
                burstActivity.sceneSpinner.setVisibility(View.GONE);
            }
            if (CameraSettings.isColorEffectSupported()) {
                spinnerAdapter = SpinnerAdapters.createSpinnerAdapter(burstActivity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
                String[] effectLabels = burstActivity.getResources().getStringArray(R.array.color_effect_string);
                ArrayList<String> nameList = new ArrayList<>();
                for (String effect : CameraSettings.getColorEffects()) {
                    String label = effectLabels[CameraSettingsLookup.lookupColorEffect(effect).intValue()];
                    spinnerAdapter.add(label);
                    nameList.add(label);
                }
                CameraSettings.setColorEffectNames(nameList);
                CameraSettings.setColorEffectIndex(0);
                // The first color effect becomes active on the camera now, not when the user first
                // picks from the spinner.
                burstActivity.cameraParameters.setColorEffect(CameraSettings.getColorEffect());
                burstActivity.camera.setParameters(burstActivity.cameraParameters);
                burstActivity.effectSpinner.setAdapter(spinnerAdapter);
                burstActivity.effectSpinner.setSelection(CameraSettings.colorEffectIndex, false);
                burstActivity.effectSpinner.setVisibility(View.VISIBLE);
            } else {
                burstActivity.effectSpinner.setVisibility(View.GONE);
            }
            // The torch button shows only when torchSupported is set. Its flag is cleared and its
            // icon shows flash off.
            if (burstActivity.torchSupported) {
                burstActivity.torchOn = false;
                burstActivity.flashButton.setImageResource(R.drawable.ic_baseline_flash_off_24);
                burstActivity.flashButton.setVisibility(View.VISIBLE);
            } else {
                burstActivity.flashButton.setVisibility(View.GONE);
            }
            if (CameraSettings.isExposureSupported()) {
                ArrayList<String> nameList = new ArrayList<>();
                String prefix;
                float step = CameraSettings.getExposureStep();
                for (Integer exposureValue : CameraSettings.getExposureValues()) {
                    float gain = exposureValue;
                    prefix = 0.0f < gain ? "+" : "";
                    // Each label is value × step, rounded to one decimal. Value 3 with step 0.3333
                    // gives 9.999 tenths, rounded to 10, so +1.0. Value −2 with step 0.5 gives
                    // -1.0, since the sign comes from the number. Value 0 gives 0.0 with no plus.
                    nameList.add(SignFormat.builder(prefix).append(Math.round(gain * step * 10.0f) / 10.0f).toString());
                }
                CameraSettings.setExposureNames(nameList);
                CameraSettings.setExposureIndex(CameraSettings.getExposureOffset());
                burstActivity.cameraParameters.setExposureCompensation(CameraSettings.getExposureValue());
                burstActivity.camera.setParameters(burstActivity.cameraParameters);
                // The seek bar spans positions 0 to count − 1, so each position maps to one
                // exposureNames entry; progress starts at the offset index chosen above.
                burstActivity.exposureSeekBar.setMax(CameraSettings.exposureNames.length - 1);
                burstActivity.exposureSeekBar.setProgress(CameraSettings.exposureIndex);
                burstActivity.exposureSeekBar.setVisibility(View.VISIBLE);
                burstActivity.exposureText.setText(burstActivity.getString(R.string.exposure_compensation_view, CameraSettings.getExposureName()));
                burstActivity.exposureText.setVisibility(View.VISIBLE);
            } else {
                burstActivity.exposureSeekBar.setVisibility(View.GONE);
                burstActivity.exposureText.setVisibility(View.GONE);
            }
            if (CameraSettings.isZoomSupported()) {
                ArrayList<String> nameList = new ArrayList<>();
                for (Integer zoomVal : CameraSettings.getZoomValues()) {
                    // Zoom values are divided by 100 for the label, so 150 shows as 1.5 and 100 as
                    // 1.0.
                    float zoomLevel = zoomVal.intValue() / 100.0f;
                    nameList.add(String.valueOf(zoomLevel));
                }
                CameraSettings.zoomNames = nameList.toArray(new String[0]);
                CameraSettings.setZoomIndex(0);
                // setZoom takes the index into the zoom list, not the displayed ratio, so index 0
                // is sent.
                burstActivity.cameraParameters.setZoom(CameraSettings.zoomIndex);
                burstActivity.camera.setParameters(burstActivity.cameraParameters);
                // Same 0 to count − 1 mapping as the exposure bar, with progress at index 0.
                burstActivity.zoomSeekBar.setMax(CameraSettings.zoomNames.length - 1);
                burstActivity.zoomSeekBar.setProgress(CameraSettings.zoomIndex);
                burstActivity.zoomSeekBar.setVisibility(View.VISIBLE);
                burstActivity.zoomText.setText(burstActivity.getString(R.string.zoom_view, CameraSettings.getZoomName()));
                burstActivity.zoomText.setVisibility(View.VISIBLE);
            } else {
                burstActivity.zoomSeekBar.setVisibility(View.GONE);
                burstActivity.zoomText.setVisibility(View.GONE);
            }
            // The icon follows getCameraFacing of the newly selected camera: back-facing shows the
            // rear icon, anything else the front icon.
            button.setImageResource(CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ? R.drawable.ic_baseline_camera_rear_24 : R.drawable.ic_baseline_camera_front_24);
        }
    }
}
