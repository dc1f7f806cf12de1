/*
 * Builds the video test screen once its preview surface exists. It opens the camera through the
 * activity, records the view size and lays out the preview, then finds each control view, fills it
 * from CameraSettings, attaches its listener and stores it in a VideoTestActivity field. Feature
 * controls always get a listener, but they get an adapter or range and become VISIBLE only when
 * CameraSettings reports the feature supported. The resolution, quality and time spinners are
 * always filled. Because of the early return, any later surfaceCreated call with the camera
 * already open leaves all views and listeners as they are.
 */
package app.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.selsalia.web.simpleintervalcamerafree.R;
import com.selsalia.web.simpleintervalcamerafree.VideoTestActivity;

/**
 * 预览SurfaceView的SurfaceHolder回调，surface创建后完成相机配置的初始化：打开相机、
 * 更新预览布局、建立分辨率/对焦等Spinner并绑定监听器，同时绑定拍摄/切换/旋转按钮。
 */
public class PreviewSetupCallback implements SurfaceHolder.Callback {
    /**
     * Activity that receives every view reference created here. Each listener built below is given
     * this same instance.
     */
    public final VideoTestActivity activity;

    /**
     * 构造回调，保存所属的VideoTestActivity引用。
     */
    public PreviewSetupCallback(VideoTestActivity owner) {
        // The owner is kept as is; no views are touched until surfaceCreated.
        activity = owner;
    }

    /**
     * @param holder 预览surface的SurfaceHolder
     * @param format surface像素格式
     * @param width surface宽度
     * @param height surface高度
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * surface销毁回调（当前为空实现，保留接口）。
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * @param holder 预览surface的SurfaceHolder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 若相机已打开则直接返回（防止重复初始化）
        if (activity.camera != null) {
            return;
        }
        // 记录surface
        activity.previewSurface = holder.getSurface();
        // 打开相机
        activity.openCamera();
        // 停止预览
        activity.camera.stopPreview();
        // 记录预览视图尺寸并更新预览布局
        activity.viewWidth = activity.previewView.getWidth();
        // The view size is read before updatePreviewLayout runs, so the layout is based on the
        // current on-screen size.
        activity.viewHeight = activity.previewView.getHeight();
        activity.updatePreviewLayout();
        // 初始化前后摄切换按钮：仅当设备有多摄时绑定
        activity.cameraSwitchButton = (ImageButton) activity.findViewById(R.id.video_test_ib_camera_id);
        // On a single-camera device the button is looked up but gets no listener, and its icon is
        // left as in the layout.
        if (CameraSettings.hasMultipleCameras) {
            activity.cameraSwitchButton.setOnClickListener(new VideoClickListener(activity, 0));
            // The icon shows which camera is active now: the rear icon for the back camera and the
            // front icon otherwise.
            if (CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                activity.cameraSwitchButton.setImageResource(R.drawable.ic_baseline_camera_rear_24);
            }
            else {
                activity.cameraSwitchButton.setImageResource(R.drawable.ic_baseline_camera_front_24);
            }
        }
        // 初始化方向切换按钮图标：竖屏显示竖屏图标，横屏显示横屏图标
        activity.orientationButton = (ImageButton) activity.findViewById(R.id.video_test_ib_orientation);
        // Unlike the camera switch, the orientation button always gets a listener.
        // VideoTestClickListener is given 0 here and 1 for the close button below.
        activity.orientationButton.setOnClickListener(new VideoTestClickListener(activity, 0));
        if (CameraSettings.isPortrait()) {
            activity.orientationButton.setImageResource(R.drawable.ic_baseline_stay_current_portrait_24);
        }
        else {
            activity.orientationButton.setImageResource(R.drawable.ic_baseline_stay_current_landscape_24);
        }
        // 初始化分辨率Spinner
        ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_textview);
        resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Each Integer from getVideoSizes becomes one label in list order, so a spinner position
        // is also an index into getVideoSizes.
        for (Integer option : CameraSettings.getVideoSizes()) {
            resolutionAdapter.add(activity.formatResolution(option));
        }
        activity.resolutionSpinner = (Spinner) activity.findViewById(R.id.video_test_spinner_resolution);
        activity.resolutionSpinner.setAdapter(resolutionAdapter);
        // Passing false selects the item without animation. videoSizeIndex must be a valid
        // position in the list built above.
        activity.resolutionSpinner.setSelection(CameraSettings.videoSizeIndex, false);
        activity.resolutionSpinner.setOnTouchListener(activity.touchListener);
        // The listener is attached only after the initial selection is made.
        activity.resolutionSpinner.setOnItemSelectedListener(new ResolutionSelectListener(activity));
        // 初始化对焦模式Spinner
        activity.focusSpinner = (Spinner) activity.findViewById(R.id.video_test_spinner_focus_mode);
        activity.focusSpinner.setOnTouchListener(activity.touchListener);
        // The listener is attached even when focus is unsupported; in that case the spinner has no
        // adapter, so it holds no items to select.
        activity.focusSpinner.setOnItemSelectedListener(new FocusModeSelectListener(activity));
        if (CameraSettings.isFocusSupported()) {
            ArrayAdapter<String> focusAdapter = SpinnerAdapterFactory.createAdapter(activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            // The order of focusNames sets the spinner positions that FocusModeSelectListener
            // passes to setFocusIndex.
            focusAdapter.addAll(CameraSettings.focusNames);
            activity.focusSpinner.setAdapter(focusAdapter);
            activity.focusSpinner.setPrompt(activity.getString(R.string.focus_mode));
            // focusModeIndex is taken as a position in focusNames.
            activity.focusSpinner.setSelection(CameraSettings.focusModeIndex, false);
            activity.focusSpinner.setVisibility(View.VISIBLE);
        }
        // 初始化白平衡Spinner
        activity.whiteBalanceSpinner = (Spinner) activity.findViewById(R.id.video_test_spinner_white_balance);
        activity.whiteBalanceSpinner.setOnTouchListener(activity.touchListener);
        activity.whiteBalanceSpinner.setOnItemSelectedListener(new WhiteBalanceListener(activity));
        if (CameraSettings.isWhiteBalanceSupported()) {
            ArrayAdapter<String> whiteBalanceAdapter = SpinnerAdapterFactory.createAdapter(activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            // whiteBalanceIndex is a position in whiteBalanceNames.
            whiteBalanceAdapter.addAll(CameraSettings.whiteBalanceNames);
            activity.whiteBalanceSpinner.setAdapter(whiteBalanceAdapter);
            activity.whiteBalanceSpinner.setPrompt(activity.getString(R.string.white_balance));
            activity.whiteBalanceSpinner.setSelection(CameraSettings.whiteBalanceIndex, false);
            activity.whiteBalanceSpinner.setVisibility(View.VISIBLE);
        }
        // 初始化场景模式Spinner
        activity.sceneModeSpinner = (Spinner) activity.findViewById(R.id.video_test_spinner_scene_mode);
        activity.sceneModeSpinner.setOnTouchListener(activity.touchListener);
        activity.sceneModeSpinner.setOnItemSelectedListener(new SceneModeListener(activity));
        if (CameraSettings.isSceneModeSupported()) {
            ArrayAdapter<String> sceneModeAdapter = SpinnerAdapterFactory.createAdapter(activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            sceneModeAdapter.addAll(CameraSettings.sceneModeNames);
            activity.sceneModeSpinner.setAdapter(sceneModeAdapter);
            activity.sceneModeSpinner.setPrompt(activity.getString(R.string.scene_mode));
            // sceneModeIndex is taken as a position in sceneModeNames.
            activity.sceneModeSpinner.setSelection(CameraSettings.sceneModeIndex, false);
            activity.sceneModeSpinner.setVisibility(View.VISIBLE);
        }
        // 初始化颜色效果Spinner
        activity.colorEffectSpinner = (Spinner) activity.findViewById(R.id.video_test_spinner_color_effect);
        activity.colorEffectSpinner.setOnTouchListener(activity.touchListener);
        activity.colorEffectSpinner.setOnItemSelectedListener(new ColorEffectListener(activity));
        if (CameraSettings.isColorEffectSupported()) {
            ArrayAdapter<String> colorEffectAdapter = SpinnerAdapterFactory.createAdapter(activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            colorEffectAdapter.addAll(CameraSettings.colorEffectNames);
            activity.colorEffectSpinner.setAdapter(colorEffectAdapter);
            activity.colorEffectSpinner.setPrompt(activity.getString(R.string.color_effect));
            // colorEffectIndex is taken as a position in colorEffectNames.
            activity.colorEffectSpinner.setSelection(CameraSettings.colorEffectIndex, false);
            activity.colorEffectSpinner.setVisibility(View.VISIBLE);
        }
        // 初始化闪光灯Spinner
        activity.flashSpinner = (Spinner) activity.findViewById(R.id.video_test_spinner_flash_mode);
        activity.flashSpinner.setOnTouchListener(activity.touchListener);
        activity.flashSpinner.setOnItemSelectedListener(new FlashModeListener(activity));
        if (CameraSettings.isFlashSupported()) {
            ArrayAdapter<String> flashModeAdapter = SpinnerAdapterFactory.createAdapter(activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            flashModeAdapter.addAll(CameraSettings.flashNames);
            activity.flashSpinner.setAdapter(flashModeAdapter);
            activity.flashSpinner.setPrompt(activity.getString(R.string.flash_mode));
            // flashIndex is taken as a position in flashNames.
            activity.flashSpinner.setSelection(CameraSettings.flashIndex, false);
            activity.flashSpinner.setVisibility(View.VISIBLE);
        }
        // 初始化防抖Spinner
        activity.stabilizerSpinner = (Spinner) activity.findViewById(R.id.video_test_spinner_stabilizer);
        activity.stabilizerSpinner.setOnTouchListener(activity.touchListener);
        activity.stabilizerSpinner.setOnItemSelectedListener(new VideoSpinnerListener(activity));
        if (CameraSettings.isStabilizerSupported()) {
            ArrayAdapter<String> stabilizerAdapter = SpinnerAdapterFactory.createAdapter(activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
            // The stabilizer labels come from a string resource rather than CameraSettings, so
            // stabilizerIndex is a position in that resource array.
            for (String option : activity.getResources().getStringArray(R.array.stabilizer_string)) {
                stabilizerAdapter.add(option);
            }
            activity.stabilizerSpinner.setAdapter(stabilizerAdapter);
            activity.stabilizerSpinner.setPrompt(activity.getString(R.string.stabilizer));
            activity.stabilizerSpinner.setSelection(CameraSettings.stabilizerIndex, false);
            activity.stabilizerSpinner.setVisibility(View.VISIBLE);
        }
        // 初始化质量Spinner
        ArrayAdapter<String> qualityAdapter = SpinnerAdapterFactory.createAdapter(activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
        for (String option : activity.getResources().getStringArray(R.array.quality_string)) {
            qualityAdapter.add(option);
        }
        activity.qualitySpinner = (Spinner) activity.findViewById(R.id.video_test_spinner_quality);
        activity.qualitySpinner.setAdapter(qualityAdapter);
        activity.qualitySpinner.setSelection(CameraSettings.qualityIndex, false);
        activity.qualitySpinner.setOnTouchListener(activity.touchListener);
        activity.qualitySpinner.setOnItemSelectedListener(new VideoTestSpinnerListener(activity));
        // 初始化拍摄时长Spinner及其秒数数组
        String[] timeOptions = activity.getResources().getStringArray(R.array.video_test_time_string);
        ArrayAdapter<String> timeAdapter = SpinnerAdapterFactory.createAdapter(activity, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
        for (String option : timeOptions) {
            timeAdapter.add(option);
        }
        activity.timeSpinner = (Spinner) activity.findViewById(R.id.video_test_spinner_time);
        activity.timeSpinner.setAdapter(timeAdapter);
        // The initial time selection comes from the activity's own timeIndex rather than
        // CameraSettings.
        activity.timeSpinner.setSelection(activity.timeIndex, false);
        activity.timeSpinner.setOnTouchListener(activity.touchListener);
        activity.timeSpinner.setOnItemSelectedListener(new VideoTestSelectionListener(activity));
        // timeValues is read from a separate integer resource, apart from the labels shown in the
        // spinner.
        activity.timeValues = activity.getResources().getIntArray(R.array.video_test_time_int);
        // 初始化曝光补偿SeekBar
        activity.exposureSeekBar = (SeekBar) activity.findViewById(R.id.video_test_sb_exposure);
        activity.exposureSeekBar.setOnSeekBarChangeListener(new VideoTestExposureSeekListener(activity));
        activity.exposureText = (TextView) activity.findViewById(R.id.video_test_tv_exposure_compensation);
        if (CameraSettings.isExposureSupported()) {
            // The range is 0 to length - 1, so each slider position is an index into
            // exposureNames; for example, 5 names give a maximum of 4.
            activity.exposureSeekBar.setMax(CameraSettings.exposureNames.length - 1);
            activity.exposureSeekBar.setProgress(CameraSettings.exposureIndex);
            activity.exposureSeekBar.setVisibility(View.VISIBLE);
            activity.exposureText.setText(activity.getString(R.string.exposure_compensation_view, CameraSettings.getExposureName()));
            activity.exposureText.setVisibility(View.VISIBLE);
        }
        // 初始化缩放SeekBar
        activity.zoomSeekBar = (SeekBar) activity.findViewById(R.id.video_test_sb_zoom);
        activity.zoomSeekBar.setOnSeekBarChangeListener(new VideoTestZoomSeekListener(activity));
        activity.zoomText = (TextView) activity.findViewById(R.id.video_test_tv_zoom);
        if (CameraSettings.isZoomSupported()) {
            // The range is 0 to length - 1, so each slider position is an index into zoomNames,
            // the same mapping as for exposure.
            activity.zoomSeekBar.setMax(CameraSettings.zoomNames.length - 1);
            activity.zoomSeekBar.setProgress(CameraSettings.zoomIndex);
            activity.zoomSeekBar.setVisibility(View.VISIBLE);
            activity.zoomText.setText(activity.getString(R.string.zoom_view, CameraSettings.getZoomName()));
            activity.zoomText.setVisibility(View.VISIBLE);
        }
        // 绑定拍摄按钮、帧布局及播放器
        activity.takeButton = (ImageButton) activity.findViewById(R.id.video_test_ib_take);
        // VideoClickListener is given 1 here and 0 for the camera switch button above.
        activity.takeButton.setOnClickListener(new VideoClickListener(activity, 1));
        activity.previewFrame = (FrameLayout) activity.findViewById(R.id.video_test_fl_view);
        // These full-size frame parameters are only stored here; this method does not apply them
        // to any view.
        activity.frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.videoView = (VideoView) activity.findViewById(R.id.video_test_vv);
        // The playback view gets its prepared listener and a completion listener of type
        // VideoLoopListener.
        activity.videoView.setOnPreparedListener(new VideoPreparedListener2(activity));
        activity.videoView.setOnCompletionListener(new VideoLoopListener(activity));
        activity.findViewById(R.id.video_test_ib_close).setOnClickListener(
                new VideoTestClickListener(activity, 1));
        activity.sizeText = (TextView) activity.findViewById(R.id.video_test_tv_size);
    }
}
