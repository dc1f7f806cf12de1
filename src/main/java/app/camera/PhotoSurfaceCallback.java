/*
 * Sets up the photo test screen once its preview surface exists. It opens the camera, records the
 * surface size and lays out the preview, then finds each control of PhotoTestActivity and wires
 * its listener. Values come from the shared CameraSettings state. The option spinners and seek
 * bars are filled and shown only when the camera supports that feature. Each view and listener
 * reference is stored back on the activity for the listeners to read. surfaceChanged and
 * surfaceDestroyed do nothing.
 */
package app.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsalia.web.simpleintervalcamerafree.PhotoTestActivity;
import com.selsalia.web.simpleintervalcamerafree.R;

import java.util.Iterator;
import java.util.List;

public class PhotoSurfaceCallback implements SurfaceHolder.Callback {
    public final PhotoTestActivity activity;

    public PhotoSurfaceCallback(PhotoTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A non-null camera means setup has already run, so a repeated surfaceCreated call leaves
        // the existing camera and controls as they are.
        if (this.activity.camera != null) {
            return;
        }
        // openCamera has to leave activity.camera set, since stopPreview is called on it below.
        // The surface's width and height are read here, after the surface has been created, and
        // before updatePreviewLayout uses them.
        this.activity.openCamera();
        this.activity.viewWidth = this.activity.previewSurface.getWidth();
        this.activity.viewHeight = this.activity.previewSurface.getHeight();
        // Stopping the preview before updatePreviewLayout follows the same order
        // PhotoSpinnerListener uses when the size changes.
        this.activity.camera.stopPreview();
        this.activity.updatePreviewLayout();
        this.activity.cameraSwitchButton = (ImageButton) this.activity.findViewById(R.id.photo_test_ib_camera_id);
        // The switch button gets a listener and an icon only when more than one camera exists.
        // Otherwise it is stored but keeps its layout state.
        if (CameraSettings.hasMultipleCameras) {
            this.activity.cameraSwitchButton.setOnClickListener(new PhotoTestControlListener(activity, 0));
            // The rear icon marks a back-facing camera, and the front icon is used for any other
            // facing.
            int resImage = CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ? R.drawable.ic_baseline_camera_rear_24 : R.drawable.ic_baseline_camera_front_24;
            this.activity.cameraSwitchButton.setImageResource(resImage);
        }
        this.activity.orientationButton = (ImageButton) this.activity.findViewById(R.id.photo_test_ib_orientation);
        this.activity.orientationButton.setOnClickListener(new PhotoTestClickListener(this.activity, 0));
        // The orientation icon follows CameraSettings.isPortrait.
        int resImage = CameraSettings.isPortrait() ? R.drawable.ic_baseline_stay_current_portrait_24 : R.drawable.ic_baseline_stay_current_landscape_24;
        this.activity.orientationButton.setImageResource(resImage);
        this.activity.typeText = (TextView) this.activity.findViewById(R.id.photo_test_tv_type);
        this.activity.typeText.setOnClickListener(new PhotoTestControlListener(activity, 1));
        // The same isPreviewType test chooses the label, the size list and the stored index
        // selected below. This keeps the text, entries and selection in agreement.
        int res = CameraSettings.isPreviewType() ? R.string.preview : R.string.camera;
        this.activity.typeText.setText(res);
        ArrayAdapter<Object> spinnerAdapter = new ArrayAdapter<>(this.activity, R.layout.spinner_textview);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        List<Integer> sizes = CameraSettings.isPreviewType() ? CameraSettings.getPreviewSizes() : CameraSettings.getPictureSizes();
        Iterator<Integer> iterator = sizes.iterator();
        while (iterator.hasNext()) {
            Integer size = iterator.next();
            // Each Integer size is turned into spinner text by formatResolution.
            spinnerAdapter.add(this.activity.formatResolution(size));
        }
        this.activity.sizeSpinner = (Spinner) this.activity.findViewById(R.id.photo_test_spinner_resolution);
        this.activity.sizeSpinner.setAdapter(spinnerAdapter);
        // The stored index is selected without animation before PhotoSpinnerListener is attached.
        // The shared touchListener is set on this spinner and on each option spinner.
        this.activity.sizeSpinner.setSelection(CameraSettings.isPreviewType() ? CameraSettings.previewSizeIndex : CameraSettings.pictureSizeIndex, false);
        this.activity.sizeSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.sizeSpinner.setOnItemSelectedListener(new PhotoSpinnerListener(activity));
        // Like the other option spinners below, the focus spinner gets its touch and selection
        // listeners even when the feature is unsupported. Only the adapter, prompt, selection and
        // visibility depend on support, so an unsupported spinner keeps the visibility its layout
        // gives it.
        this.activity.focusSpinner = (Spinner) this.activity.findViewById(R.id.photo_test_spinner_focus_mode);
        this.activity.focusSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.focusSpinner.setOnItemSelectedListener(new PhotoTestSpinnerListener(activity));
        if (CameraSettings.isFocusSupported()) {
            // The adapter is built with the same item and drop-down layouts as the resolution
            // spinner, and filled from names already cached in CameraSettings.
            ArrayAdapter<Object> focusAdapter = ArrayAdapterFactory.createAdapter(this.activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            focusAdapter.addAll(CameraSettings.focusNames);
            this.activity.focusSpinner.setAdapter(focusAdapter);
            this.activity.focusSpinner.setPrompt(this.activity.getString(R.string.focus_mode));
            // focusModeIndex selects into focusNames, so the two have to stay in step.
            this.activity.focusSpinner.setSelection(CameraSettings.focusModeIndex, false);
            this.activity.focusSpinner.setVisibility(View.VISIBLE);
        }
        this.activity.whiteBalanceSpinner = (Spinner) this.activity.findViewById(R.id.photo_test_spinner_white_balance);
        this.activity.whiteBalanceSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.whiteBalanceSpinner.setOnItemSelectedListener(new PhotoTestWhiteBalanceListener(activity));
        if (CameraSettings.isWhiteBalanceSupported()) {
            ArrayAdapter<Object> wbAdapter = ArrayAdapterFactory.createAdapter(this.activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            wbAdapter.addAll(CameraSettings.whiteBalanceNames);
            this.activity.whiteBalanceSpinner.setAdapter(wbAdapter);
            this.activity.whiteBalanceSpinner.setPrompt(this.activity.getString(R.string.white_balance));
            this.activity.whiteBalanceSpinner.setSelection(CameraSettings.whiteBalanceIndex, false);
            this.activity.whiteBalanceSpinner.setVisibility(View.VISIBLE);
        }
        this.activity.sceneModeSpinner = (Spinner) this.activity.findViewById(R.id.photo_test_spinner_scene_mode);
        this.activity.sceneModeSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.sceneModeSpinner.setOnItemSelectedListener(new PhotoTestSceneModeListener(activity));
        if (CameraSettings.isSceneModeSupported()) {
            ArrayAdapter<Object> sceneAdapter = ArrayAdapterFactory.createAdapter(this.activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            sceneAdapter.addAll(CameraSettings.sceneModeNames);
            this.activity.sceneModeSpinner.setAdapter(sceneAdapter);
            this.activity.sceneModeSpinner.setPrompt(this.activity.getString(R.string.scene_mode));
            this.activity.sceneModeSpinner.setSelection(CameraSettings.sceneModeIndex, false);
            this.activity.sceneModeSpinner.setVisibility(View.VISIBLE);
        }
        this.activity.colorEffectSpinner = (Spinner) this.activity.findViewById(R.id.photo_test_spinner_color_effect);
        this.activity.colorEffectSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.colorEffectSpinner.setOnItemSelectedListener(new PhotoTestColorEffectListener(activity));
        if (CameraSettings.isColorEffectSupported()) {
            ArrayAdapter<Object> effectAdapter = ArrayAdapterFactory.createAdapter(this.activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            effectAdapter.addAll(CameraSettings.colorEffectNames);
            this.activity.colorEffectSpinner.setAdapter(effectAdapter);
            this.activity.colorEffectSpinner.setPrompt(this.activity.getString(R.string.color_effect));
            this.activity.colorEffectSpinner.setSelection(CameraSettings.colorEffectIndex, false);
            this.activity.colorEffectSpinner.setVisibility(View.VISIBLE);
        }
        this.activity.flashSpinner = (Spinner) this.activity.findViewById(R.id.photo_test_spinner_flash_mode);
        this.activity.flashSpinner.setOnTouchListener(this.activity.touchListener);
        this.activity.flashSpinner.setOnItemSelectedListener(new PhotoTestFlashListener(activity));
        if (CameraSettings.isFlashSupported()) {
            ArrayAdapter<Object> flashAdapter = ArrayAdapterFactory.createAdapter(this.activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            flashAdapter.addAll(CameraSettings.flashNames);
            this.activity.flashSpinner.setAdapter(flashAdapter);
            this.activity.flashSpinner.setPrompt(this.activity.getString(R.string.flash_mode));
            this.activity.flashSpinner.setSelection(CameraSettings.flashIndex, false);
            this.activity.flashSpinner.setVisibility(View.VISIBLE);
        }
        this.activity.exposureSeekBar = (SeekBar) this.activity.findViewById(R.id.photo_test_sv_exposure);
        this.activity.exposureSeekBar.setOnSeekBarChangeListener(new ExposureSeekListener(activity));
        this.activity.exposureText = (TextView) this.activity.findViewById(R.id.photo_test_tv_exposure_compensation);
        if (CameraSettings.isExposureSupported()) {
            // The range is 0 to length minus 1, so each progress value is an index into
            // exposureNames. For example, 13 names give a maximum of 12.
            this.activity.exposureSeekBar.setMax(CameraSettings.exposureNames.length - 1);
            this.activity.exposureSeekBar.setProgress(CameraSettings.exposureIndex);
            this.activity.exposureSeekBar.setVisibility(View.VISIBLE);
            // The label is formatted from exposure_compensation_view with the name at the current
            // exposure index.
            this.activity.exposureText.setText(this.activity.getString(R.string.exposure_compensation_view, CameraSettings.getExposureName()));
            this.activity.exposureText.setVisibility(View.VISIBLE);
        }
        this.activity.zoomSeekBar = (SeekBar) this.activity.findViewById(R.id.photo_test_sb_zoom);
        // The listener is attached before setProgress below, so that call reaches ZoomSeekListener
        // with fromUser false.
        this.activity.zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekListener(activity));
        this.activity.zoomText = (TextView) this.activity.findViewById(R.id.photo_test_tv_zoom);
        if (CameraSettings.isZoomSupported()) {
            // As with exposure, 5 zoom names give a maximum of 4, one step per entry.
            this.activity.zoomSeekBar.setMax(CameraSettings.zoomNames.length - 1);
            this.activity.zoomSeekBar.setProgress(CameraSettings.zoomIndex);
            this.activity.zoomSeekBar.setVisibility(View.VISIBLE);
            this.activity.zoomText.setText(this.activity.getString(R.string.zoom_view, CameraSettings.getZoomName()));
            this.activity.zoomText.setVisibility(View.VISIBLE);
        }
        this.activity.takeButton = (ImageButton) this.activity.findViewById(R.id.photo_test_ib_take);
        // Mode 1 of PhotoTestClickListener is used for the take button, and mode 0 for the
        // orientation button.
        this.activity.takeButton.setOnClickListener(new PhotoTestClickListener(activity, 1));
        this.activity.previewFrame = (FrameLayout) this.activity.findViewById(R.id.photo_test_fl_view);
        // New MATCH_PARENT layout params are created and stored on the activity next to the
        // preview frame.
        this.activity.frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity.resultImage = (ImageView) this.activity.findViewById(R.id.photo_test_iv);
        // The close button uses mode 2 of PhotoTestControlListener. The switch button uses 0 and
        // the type label uses 1.
        this.activity.findViewById(R.id.photo_test_ib_close).setOnClickListener(new PhotoTestControlListener(activity, 2));
        // captureReady is set only after every control is wired.
        this.activity.captureReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
