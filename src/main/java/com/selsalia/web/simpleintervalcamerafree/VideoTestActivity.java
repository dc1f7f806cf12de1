package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import app.camera.CameraSettings;
import app.camera.PreviewSetupCallback;

import java.io.File;

/**
 * Video test screen. It shows a live preview with setting controls, records a short test clip and
 * plays it back in place of the preview.
 */
@SuppressWarnings("deprecation")
public class VideoTestActivity extends Activity {
	// 撮影設定
	public Camera camera;
	public Camera.Parameters cameraParams;
	public Surface previewSurface;
	public SurfaceView previewView;
	public FrameLayout previewFrame;
	public FrameLayout.LayoutParams frameParams;
	public VideoView videoView;
	public MediaRecorder recorder;
	public File outputFile;
	// 画面表示
	public ImageButton cameraSwitchButton;
	public ImageButton orientationButton;
	public ImageButton takeButton;
	public TextView sizeText;
	public Spinner resolutionSpinner;
	public Spinner focusSpinner;
	public Spinner whiteBalanceSpinner;
	public Spinner sceneModeSpinner;
	public Spinner colorEffectSpinner;
	public Spinner flashSpinner;
	public Spinner stabilizerSpinner;
	public Spinner qualitySpinner;
	public Spinner timeSpinner;
	public SeekBar exposureSeekBar;
	public TextView exposureText;
	public SeekBar zoomSeekBar;
	public TextView zoomText;
	public int viewWidth;
	public int viewHeight;
	// 処理
	public boolean ignoreSelection;
	public int timeIndex;
	public int[] timeValues;

	public final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only ignoreSelection is cleared, so the next selection of the touched spinner is applied.
			ignoreSelection = false;
			return false;
		}
	};

	// 撮影終了イベント
	public final MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			// The recorder reports the end of the chosen test length; the clip is then played over
			// the stopped preview.
			if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
				recorder.stop();
				recorder.release();
				recorder = null;
				camera.lock();
				camera.stopPreview();
				sizeText.setText(Formatter.formatFileSize(VideoTestActivity.this, outputFile.length()));
				takeButton.setVisibility(View.INVISIBLE);
				previewFrame.setLayoutParams(frameParams);
				previewFrame.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setVideoPath(outputFile.toString());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Selections made while the controls are built are ignored until a spinner is touched.
		ignoreSelection = true;
		// 画面設定
		setContentView(R.layout.video_test_main);
		previewView = (SurfaceView) findViewById(R.id.video_test_sv);
		previewView.getHolder().addCallback(new PreviewSetupCallback(this));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Recorder and camera are released on pause and the activity is finished.
		if (null != recorder) {
			recorder.release();
			recorder = null;
		}
		if (null != camera) {
			// カメラを破棄する
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		finish();
	}

	/**
	 * Unpacks a size stored as width in the high 16 bits and height in the low 16 bits, and
	 * appends its reduced aspect ratio, as PhotoTestActivity.formatResolution does.
	 */
	public final String formatResolution(int packedSize) {
		int width = (packedSize >> 16) & 0xFFFF;
		int height = packedSize & 0xFFFF;
		int m1 = width;
		int m2 = height;
		while (0 != m1 % m2) {
			int m3 = m1;
			m1 = m2;
			m2 = m3 % m2;
		}
		int vx = width / m2;
		int vy = height / m2;
		if ((10 <= vx) && (10 <= vy)) {
			int rx = Math.round(vx / 10f) * 10;
			int ry = Math.round(vy / 10f) * 10;
			for (int i = 100; 1 < i; i--) {
				if ((0 == rx % i) && (0 == ry % i)) {
					vx = rx / i;
					vy = ry / i;
					break;
				}
			}
		}
		return width + " x " + height + " (" + vx + ":" + vy + ")";
	}

	/**
	 * Opens CameraSettings.cameraIndex and stages the stored settings; updatePreviewLayout applies
	 * them.
	 */
	public final void openCamera() {
		this.camera = PhotoCameraService.openCamera(this);
		if (null == this.camera) {
			finish();
			return;
		}
		this.cameraParams = this.camera.getParameters();
		cameraParams.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
		if (CameraSettings.isFocusSupported()) {
			cameraParams.setFocusMode(CameraSettings.getFocusMode());
		}
		PhotoCameraService.applySettings(cameraParams);
		if (CameraSettings.isStabilizerSupported()) {
			cameraParams.setVideoStabilization(CameraSettings.isStabilizerOn());
		}
	}

	/**
	 * Selects a video size and the preview size with the closest aspect ratio, as
	 * PhotoTestActivity.selectResolution does for picture sizes.
	 */
	public final void selectResolution(int index) {
		CameraSettings.videoSizeIndex = index;
		CameraSettings.prefs.edit().putInt("KEY_VIDEO_SIZE_CHOICE", index).apply();
		int size = CameraSettings.getVideoSizes().get(index);
		int size_x = (size >> 16) & 0xFFFF;
		int size_y = size & 0xFFFF;
		int ratio = (int) ((float) size_x / size_y * 100);
		int[] proportion = new int[CameraSettings.getPreviewSizes().size()];
		int min = 100000000;
		for (int i = 0; i < proportion.length; i++) {
			int size2 = CameraSettings.getPreviewSize(i);
			int ratio2 = (int) ((float) ((size2 >> 16) & 0xFFFF) / (size2 & 0xFFFF) * 100);
			proportion[i] = (ratio - ratio2) * (ratio - ratio2);
			if (proportion[i] <= min) {
				min = proportion[i];
			}
		}
		for (int i = 0; i < proportion.length; i++) {
			if (proportion[i] == min) {
				int diff = size_x - ((CameraSettings.getPreviewSize(i) >> 16) & 0xFFFF);
				if (10000 * 10000 > diff * diff) {
					CameraSettings.setPreviewSizeIndex(i);
				}
			}
		}
	}

	/**
	 * Fits the surface to the preview size, applies cameraParams and restarts the preview.
	 */
	public final void updatePreviewLayout() {
		ViewGroup.LayoutParams params = previewView.getLayoutParams();
		float scale = Math.min((float) viewWidth / CameraSettings.getPreviewHeight(), (float) viewHeight / CameraSettings.getPreviewWidth());
		params.width = (int) (CameraSettings.getPreviewHeight() * scale);
		params.height = (int) (CameraSettings.getPreviewWidth() * scale);
		previewView.setLayoutParams(params);
		// プレビューを設定する
		try {
			camera.setPreviewDisplay(previewView.getHolder());
		} catch (Exception ex) {
		}
		camera.setParameters(cameraParams);
		camera.startPreview();
	}

	/**
	 * Reopens the camera after a switch with every choice at the given index (exposure at its
	 * offset), since the other camera's lists may be shorter.
	 */
	public final void updateCameraFacing(int index) {
		CameraSettings.setFocusIndex(index);
		CameraSettings.setWhiteBalanceIndex(index);
		CameraSettings.setSceneModeIndex(index);
		CameraSettings.setColorEffectIndex(index);
		CameraSettings.setFlashIndex(index);
		CameraSettings.setZoomIndex(index);
		CameraSettings.setExposureIndex(CameraSettings.getExposureOffset());
		selectResolution(index);
		openCamera();
	}

	/**
	 * Enables every control again after a camera switch.
	 */
	public final void updateControls() {
		cameraSwitchButton.setEnabled(true);
		orientationButton.setEnabled(true);
		resolutionSpinner.setEnabled(true);
		focusSpinner.setEnabled(true);
		whiteBalanceSpinner.setEnabled(true);
		sceneModeSpinner.setEnabled(true);
		colorEffectSpinner.setEnabled(true);
		flashSpinner.setEnabled(true);
		stabilizerSpinner.setEnabled(true);
		qualitySpinner.setEnabled(true);
		timeSpinner.setEnabled(true);
		exposureSeekBar.setEnabled(true);
		zoomSeekBar.setEnabled(true);
		takeButton.setEnabled(true);
	}

	/**
	 * Shows or hides the setting controls; controls of unsupported features stay hidden.
	 */
	public final void setControlsVisibility(int visibility) {
		if (CameraSettings.hasMultipleCameras) {
			cameraSwitchButton.setVisibility(visibility);
		}
		orientationButton.setVisibility(visibility);
		resolutionSpinner.setVisibility(visibility);
		if (CameraSettings.isFocusSupported()) {
			focusSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isWhiteBalanceSupported()) {
			whiteBalanceSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isSceneModeSupported()) {
			sceneModeSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isColorEffectSupported()) {
			colorEffectSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isFlashSupported()) {
			flashSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isStabilizerSupported()) {
			stabilizerSpinner.setVisibility(visibility);
		}
		qualitySpinner.setVisibility(visibility);
		timeSpinner.setVisibility(visibility);
		if (CameraSettings.isExposureSupported()) {
			exposureSeekBar.setVisibility(visibility);
			exposureText.setVisibility(visibility);
		}
		if (CameraSettings.isZoomSupported()) {
			zoomSeekBar.setVisibility(visibility);
			zoomText.setVisibility(visibility);
		}
	}
}
