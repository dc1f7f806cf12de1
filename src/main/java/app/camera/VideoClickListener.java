/*
 * Handles the video test screen's camera-switch and record buttons on VideoTestActivity. Switching
 * moves CameraSettings to the next camera and reopens it through updateCameraFacing. It then
 * rebuilds each option control from the new camera's capabilities, caching the display names and
 * reset indices in CameraSettings. Recording sets up a MediaRecorder on the unlocked camera that
 * writes to tmp.mp4 in the app's files directory, then starts it. On a failed setup the recorder
 * is released and the camera is locked again.
 */
package app.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.selsalia.web.simpleintervalcamerafree.R;
import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class VideoClickListener implements View.OnClickListener {
    public final VideoTestActivity activity;
    public final int mode;

    public VideoClickListener(VideoTestActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // mode 0 switches to the next camera and rebuilds the controls, any other mode starts recording
        switch (this.mode) {
            case 0:
                // nextCamera changes the shared camera choice first, so getCameraFacing below
                // already reports the new camera and the icon matches it.
                CameraSettings.nextCamera();
                int iconRes = CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ? R.drawable.ic_baseline_camera_rear_24 : R.drawable.ic_baseline_camera_front_24;
                ImageButton imageButton = activity.cameraSwitchButton;
                imageButton.setImageResource(iconRes);
                // The old camera is stopped and released before updateCameraFacing opens the next
                // one. An Android camera can be held by only one client at a time.
                activity.camera.stopPreview();
                activity.camera.release();
                activity.updateCameraFacing(0);
                // A camera that can't be opened has finished the screen.
                if (activity.camera == null) {
                    return;
                }
                // Indices from the previous camera are reset because each list below is rebuilt
                // for the new camera. An old index could point past the end: index 3 has no entry
                // if the new camera offers only two flash modes.
                CameraSettings.setFlashIndex(0);
                activity.updatePreviewLayout();
                activity.updateControls();
                // The resolution spinner is refilled from getVideoSizes, with each Integer shown
                // through formatResolution.
                ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Iterator<Integer> iterator = CameraSettings.getVideoSizes().iterator();
                while (iterator.hasNext()) {
                    Integer size = iterator.next();
                    arrayAdapter.add(activity.formatResolution(size));
                }
                // Preview and picture size indices go back to 0. The video spinner selects the
                // current videoSizeIndex, which this code doesn't reset.
                CameraSettings.setPreviewSizeIndex(0);
                CameraSettings.setPictureSizeIndex(0);
                activity.resolutionSpinner.setAdapter(arrayAdapter);
                activity.resolutionSpinner.setSelection(CameraSettings.videoSizeIndex, false);
                // Each option block follows one pattern. Every camera value is mapped by a
                // CameraSettingsLookup method to a position in a localized string array. That
                // label goes into a new adapter and a names list, the names are cached in
                // CameraSettings, and the index is reset to 0 and selected. An unsupported feature
                // hides its spinner with GONE, so no entries from the previous camera stay on
                // screen.
                if (CameraSettings.isFocusSupported()) {
                    ArrayAdapter<Object> focusAdapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview);
                    focusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    String[] focusStrings = activity.getResources().getStringArray(R.array.focus_string);
                    ArrayList<String> names = new ArrayList<String>();
                    Iterator<String> focusIterator = CameraSettings.getFocusModes().iterator();
                    while (focusIterator.hasNext()) {
                        String str = focusIterator.next();
                        // lookupFocusMode has to return a valid position in focus_string, or the
                        // array access throws.
                        String s = focusStrings[CameraSettingsLookup.lookupFocusMode(str)];
                        focusAdapter.add(s);
                        names.add(s);
                    }
                    // Replacing focusNames keeps the cached names in the same order as the spinner
                    // entries, so a spinner position is also a names index.
                    CameraSettings.focusNames = names.toArray(new String[0]);
                    CameraSettings.setFocusIndex(0);
                    activity.focusSpinner.setAdapter(focusAdapter);
                    activity.focusSpinner.setSelection(CameraSettings.focusModeIndex, false);
                    activity.focusSpinner.setVisibility(View.VISIBLE);
                } else {
                    activity.focusSpinner.setVisibility(View.GONE);
                }
                if (CameraSettings.isWhiteBalanceSupported()) {
                    ArrayAdapter<Object> whiteBalanceAdapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview);
                    whiteBalanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    String[] whiteBalanceStrings = activity.getResources().getStringArray(R.array.white_balance_string);
                    ArrayList<String> names = new ArrayList<String>();
                    Iterator<String> whiteBalanceIterator = CameraSettings.getWhiteBalances().iterator();
                    while (whiteBalanceIterator.hasNext()) {
                        String str = whiteBalanceIterator.next();
                        String s = whiteBalanceStrings[CameraSettingsLookup.lookupWhiteBalance(str)];
                        whiteBalanceAdapter.add(s);
                        names.add(s);
                    }
                    CameraSettings.whiteBalanceNames = names.toArray(new String[0]);
                    CameraSettings.setWhiteBalanceIndex(0);
                    activity.whiteBalanceSpinner.setAdapter(whiteBalanceAdapter);
                    activity.whiteBalanceSpinner.setSelection(CameraSettings.whiteBalanceIndex, false);
                    activity.whiteBalanceSpinner.setVisibility(View.VISIBLE);
                } else {
                    activity.whiteBalanceSpinner.setVisibility(View.GONE);
                }
                if (CameraSettings.isSceneModeSupported()) {
                    ArrayAdapter<Object> sceneModeAdapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview);
                    sceneModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    String[] sceneModeStrings = activity.getResources().getStringArray(R.array.scene_mode_string);
                    ArrayList<String> names = new ArrayList<String>();
                    Iterator<String> sceneModeIterator = CameraSettings.getSceneModes().iterator();
                    while (sceneModeIterator.hasNext()) {
                        String str = sceneModeIterator.next();
                        String s = sceneModeStrings[CameraSettingsLookup.lookupSceneMode(str)];
                        sceneModeAdapter.add(s);
                        names.add(s);
                    }
                    // Scene mode and color effect names are stored through setters rather than by
                    // writing the array field directly.
                    CameraSettings.setSceneModeNames(names);
                    CameraSettings.setSceneModeIndex(0);
                    activity.sceneModeSpinner.setAdapter(sceneModeAdapter);
                    activity.sceneModeSpinner.setSelection(CameraSettings.sceneModeIndex, false);
                    activity.sceneModeSpinner.setVisibility(View.VISIBLE);
                } else {
                    activity.sceneModeSpinner.setVisibility(View.GONE);
                }
                if (CameraSettings.isColorEffectSupported()) {
                    ArrayAdapter<Object> colorEffectAdapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview);
                    colorEffectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    String[] colorEffectStrings = activity.getResources().getStringArray(R.array.color_effect_string);
                    ArrayList<String> names = new ArrayList<String>();
                    Iterator<String> colorEffectIterator = CameraSettings.getColorEffects().iterator();
                    while (colorEffectIterator.hasNext()) {
                        String str = colorEffectIterator.next();
                        String s = colorEffectStrings[CameraSettingsLookup.lookupColorEffect(str)];
                        colorEffectAdapter.add(s);
                        names.add(s);
                    }
                    CameraSettings.setColorEffectNames(names);
                    CameraSettings.setColorEffectIndex(0);
                    activity.colorEffectSpinner.setAdapter(colorEffectAdapter);
                    activity.colorEffectSpinner.setSelection(CameraSettings.colorEffectIndex, false);
                    activity.colorEffectSpinner.setVisibility(View.VISIBLE);
                } else {
                    activity.colorEffectSpinner.setVisibility(View.GONE);
                }
                if (CameraSettings.isFlashSupported()) {
                    // The flash index is set to 0 here as well as before the layout update.
                    CameraSettings.setFlashIndex(0);
                    ArrayAdapter<Object> flashAdapter = new ArrayAdapter<Object>(activity, R.layout.spinner_textview);
                    flashAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    String[] flashStrings = activity.getResources().getStringArray(R.array.flash_string);
                    ArrayList<String> names = new ArrayList<String>();
                    Iterator<String> flashIterator = CameraSettings.getFlashModes().iterator();
                    while (flashIterator.hasNext()) {
                        String str = flashIterator.next();
                        String s = flashStrings[CameraSettingsLookup.lookupFlashMode(str)];
                        flashAdapter.add(s);
                        names.add(s);
                    }
                    CameraSettings.flashNames = names.toArray(new String[0]);
                    CameraSettings.setFlashIndex(0);
                    activity.flashSpinner.setAdapter(flashAdapter);
                    activity.flashSpinner.setSelection(CameraSettings.flashIndex, false);
                    activity.flashSpinner.setVisibility(View.VISIBLE);
                } else {
                    activity.flashSpinner.setVisibility(View.GONE);
                }
                if (CameraSettings.isExposureSupported()) {
                    ArrayList<String> names = new ArrayList<String>();
                    // Each exposure value is a step count. Multiplied by getExposureStep it gives
                    // the compensation, rounded to one decimal, with "+" added only for positive
                    // values.
                    float exposureStep = CameraSettings.getExposureStep();
                    Iterator<Integer> exposureIterator = CameraSettings.getExposureValues().iterator();
                    while (exposureIterator.hasNext()) {
                        int exposure = exposureIterator.next();
                        float scaled;
                        String sign;
                        if (0.0f < exposure) {
                            // Both branches compute the same product, and negatives carry their
                            // own minus sign. With step 0.333, value 2 gives 0.666, which rounds
                            // to "+0.7". Value -3 gives -0.999, which becomes "-1.0". Value 0
                            // gives "0.0".
                            scaled = exposure * exposureStep;
                            sign = "+";
                        }
                        else {
                            scaled = exposure * exposureStep;
                            sign = "";
                        }
                        names.add(sign + Math.round(scaled * 10.0f) / 10.0f);
                    }
                    CameraSettings.setExposureNames(names);
                    // The index starts at getExposureOffset rather than 0, so the seek bar opens
                    // at that entry.
                    CameraSettings.setExposureIndex(CameraSettings.getExposureOffset());
                    activity.exposureSeekBar.setMax(CameraSettings.exposureNames.length - 1);
                    activity.exposureSeekBar.setProgress(CameraSettings.exposureIndex);
                    activity.exposureSeekBar.setVisibility(View.VISIBLE);
                    activity.exposureText.setText(activity.getString(R.string.exposure_compensation_view, CameraSettings.getExposureName()));
                    activity.exposureText.setVisibility(View.VISIBLE);
                } else {
                    activity.exposureSeekBar.setVisibility(View.GONE);
                    activity.exposureText.setVisibility(View.GONE);
                }
                if (CameraSettings.isZoomSupported()) {
                    ArrayList<String> names = new ArrayList<String>();
                    Iterator<Integer> zoomIterator = CameraSettings.getZoomValues().iterator();
                    while (zoomIterator.hasNext()) {
                        // Zoom values are divided by 100 for display: 150 becomes "1.5" and 100
                        // becomes "1.0".
                        names.add(String.valueOf(zoomIterator.next() / 100.0f));
                    }
                    CameraSettings.zoomNames = names.toArray(new String[0]);
                    // The zoom index is reset to 0, and the seek bar's range of 0 to length minus
                    // 1 maps each progress value to one zoom name.
                    CameraSettings.setZoomIndex(0);
                    activity.zoomSeekBar.setMax(CameraSettings.zoomNames.length - 1);
                    activity.zoomSeekBar.setProgress(CameraSettings.zoomIndex);
                    activity.zoomSeekBar.setVisibility(View.VISIBLE);
                    activity.zoomText.setText(activity.getString(R.string.zoom_view, CameraSettings.getZoomName()));
                    activity.zoomText.setVisibility(View.VISIBLE);
                } else {
                    activity.zoomSeekBar.setVisibility(View.GONE);
                    activity.zoomText.setVisibility(View.GONE);
                }
                break;
            default:
                VideoTestActivity recordingActivity = this.activity;
                ImageButton recordButton = recordingActivity.takeButton;
                // The record button is disabled, and a disabled view gets no clicks, so a second
                // tap can't set up another recorder while this one runs.
                if (recordButton != null) {
                    recordButton.setEnabled(false);
                    recordingActivity.takeButton.setImageResource(R.drawable.ic_baseline_fiber_manual_record_48);
                }
                // The controls are hidden while recording and shown again only if setup fails
                // below.
                recordingActivity.setControlsVisibility(View.INVISIBLE);
                try {
                    // MediaRecorder requires this order: unlock the camera before setCamera, set
                    // sources before the output format, set the format before the encoders and
                    // output file, and call prepare before start. Breaking the order throws
                    // IllegalStateException, which the catch handles.
                    recordingActivity.camera.unlock();
                    recordingActivity.recorder = new MediaRecorder();
                    recordingActivity.recorder.setCamera(recordingActivity.camera);
                    recordingActivity.recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
                    recordingActivity.recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    recordingActivity.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recordingActivity.recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                    recordingActivity.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    // The output path is the same fixed name on every recording, and it is kept on
                    // the activity as outputFile.
                    File outputFile = new File(recordingActivity.getFilesDir(), "tmp.mp4");
                    recordingActivity.outputFile = outputFile;
                    recordingActivity.recorder.setOutputFile(outputFile.toString());
                    // Only the frame rate comes from the QUALITY_HIGH profile. The bit rate and
                    // size come from CameraSettings.
                    CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                    recordingActivity.recorder.setVideoEncodingBitRate(CameraSettings.getVideoBitRate());
                    recordingActivity.recorder.setVideoFrameRate(profile.videoFrameRate);
                    recordingActivity.recorder.setVideoSize(CameraSettings.getVideoHeight(), CameraSettings.getVideoWidth());
                    // The recorder draws into the activity's preview surface while it records.
                    recordingActivity.recorder.setPreviewDisplay(recordingActivity.previewSurface);
                    // The limit is the entry of timeValues at timeIndex; infoListener
                    // receives the recorder's notice when the limit is reached.
                    recordingActivity.recorder.setMaxDuration(recordingActivity.timeValues[recordingActivity.timeIndex]);
                    recordingActivity.recorder.setOnInfoListener(recordingActivity.infoListener);
                    recordingActivity.recorder.prepare();
                    recordingActivity.recorder.start();
                    break;
                }
                catch (Exception ex) {
                    // A failed setup releases the recorder and locks the camera again; the controls
                    // and the record button come back for another try.
                    if (recordingActivity.recorder != null) {
                        recordingActivity.recorder.release();
                        recordingActivity.recorder = null;
                    }
                    recordingActivity.camera.lock();
                    recordingActivity.setControlsVisibility(View.VISIBLE);
                    if (recordButton != null) {
                        recordButton.setEnabled(true);
                    }
                    break;
                }
        }

    }
}
