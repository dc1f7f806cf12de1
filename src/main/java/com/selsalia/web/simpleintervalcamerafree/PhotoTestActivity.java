/*
 * Camera test screen that opens the camera chosen by CameraSettings, fits its preview into the
 * view, fills spinners and seek bars with the modes the camera supports, and can show one captured
 * frame in place of the live preview. reloadSettings drives a rebuild: it releases the camera,
 * picks sizes through selectResolution, reopens with openCamera, which only fills cameraParams,
 * and then calls updatePreviewLayout, which applies those parameters and starts the preview. The
 * picture and preview callbacks both store their image in resultBitmap and pass it to showPhoto,
 * which stops the preview and hides the controls. Settings live in the static CameraSettings state
 * that the other activities also read, and camera is null whenever no camera is held.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.ArrayAdapterFactory;
import app.camera.CameraSettings;
import app.camera.CameraSettingsLookup;
import app.camera.PhotoSurfaceCallback;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class PhotoTestActivity extends Activity {
	// 撮影設定
	public Camera camera;
	/**
	 * Read from the open camera in openCamera; changes reach the camera only through
	 * setParameters, which updatePreviewLayout and the mode setters in reloadSettings and
	 * applyFocusIndex call.
	 */
	public Camera.Parameters cameraParams;
	public SurfaceView previewSurface;
	public FrameLayout previewFrame;
	/**
	 * Layout applied to previewFrame by showPhoto when it switches from the live preview to the
	 * captured image.
	 */
	public FrameLayout.LayoutParams frameParams;
	public ImageView resultImage;
	/**
	 * Holds the last decoded picture or preview frame; written by both callbacks and displayed by
	 * showPhoto.
	 */
	public Bitmap resultBitmap;
	/**
	 * True only while the focus mode is auto or macro; recomputed by openCamera and
	 * applyFocusIndex.
	 */
	public boolean autoFocus;
	/**
	 * Index that size and mode lists are reset to, that is, the first supported entry.
	 */
	public static final int DEFAULT_VALUE = 0;
	// 画面表示
	public ImageButton cameraSwitchButton;
	public ImageButton orientationButton;
	public ImageButton takeButton;
	public TextView typeText;
	public Spinner sizeSpinner;
	public Spinner focusSpinner;
	public Spinner whiteBalanceSpinner;
	public Spinner sceneModeSpinner;
	public Spinner colorEffectSpinner;
	public Spinner flashSpinner;
	public SeekBar exposureSeekBar;
	public TextView exposureText;
	public SeekBar zoomSeekBar;
	public TextView zoomText;
	/**
	 * Set true in onCreate and cleared only by touchListener, so it tells whether any view with
	 * that listener has been touched since the screen opened.
	 */
	public boolean ignoreSelection;
	/**
	 * Available display area; updatePreviewLayout and showPhoto fit the camera sizes inside it.
	 */
	public int viewWidth;
	public int viewHeight;
	// 処理
	public boolean captureReady;

	// Decodeを含むネイティブライブラリを読み込む
	static {
		// Loaded when the class initializes, before any call to Decode; a missing library throws
		// UnsatisfiedLinkError here.
		System.loadLibrary("native-lib");
	}

	/**
	 * Native conversion of one preview frame into OutData, which must hold previewHeight *
	 * previewWidth entries, as previewCallback allocates.
	 */
	public static native void Decode(int[] OutData, byte[] InData, int previewHeight, int previewWidth);

	// 撮影イベント
	public final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// A null picture is ignored, and any exception from decoding or showing it is
			// swallowed.
			if (data != null) {
				try {
					// The configured picture size, not the decoded bitmap's size, is what
					// showPhoto compares with the view.
					int photoHeight = CameraSettings.getPictureHeight();
					int photoWidth = CameraSettings.getPictureWidth();
					resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					showPhoto(photoHeight, photoWidth);
				} catch (Exception ex) {
				}
			}
		}
	};
	public final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// RGB565形式に変換
			int previewHeight = CameraSettings.getPreviewHeight();
			int previewWidth = CameraSettings.getPreviewWidth();
			// One int per pixel: getPreviewHeight 1080 and getPreviewWidth 1440 give 1555200
			// entries.
			int[] rgb = new int[CameraSettings.getPreviewHeight() * CameraSettings.getPreviewWidth()];
			try {
				// The bitmap takes getPreviewHeight as its width and getPreviewWidth as its
				// height, the same order used for the row stride and area in setPixels.
				resultBitmap = Bitmap.createBitmap(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth(), Bitmap.Config.RGB_565);
				Decode(rgb, data, CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
				resultBitmap.setPixels(rgb, 0, CameraSettings.getPreviewHeight(), 0, 0, CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
				// showPhoto stops the preview, so no further frames arrive after this one is
				// shown.
				showPhoto(previewHeight, previewWidth);
			} catch (Exception ex) {
			}
		}
	};
	public final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Returning false lets the touch continue to the view's other handlers; only ignoreSelection is
			// cleared.
			ignoreSelection = false;
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts true; only touchListener clears it.
		ignoreSelection = true;
		// 画面設定
		setContentView(R.layout.photo_test_main);
		previewSurface = (SurfaceView) findViewById(R.id.photo_test_sv);
		final SurfaceHolder surfaceHolder = previewSurface.getHolder();
		// PhotoSurfaceCallback receives the surface events together with this activity.
		surfaceHolder.addCallback(new PhotoSurfaceCallback(this));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every pause releases the camera and finishes the activity, so the screen never resumes
		// with a stale camera.
		if (null != camera) {
			// カメラを破棄する
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		finish();
	}

	public void showPhoto(int previewHeight, int previewWidth) {
		//scale
		BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
		scaleOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// The sample factor is searched only when the image is larger than the view in either
		// direction.
		if (viewWidth < previewHeight || viewHeight < previewWidth) {
			// Squared distance between view and image size at factor 1; each factor from 2 to 7
			// that brings the divided image closer replaces it. View 1080 by 1920 with
			// previewHeight 3000 and previewWidth 4000 gives 8012800 at 1, 182800 at 2 and 350969
			// at 3, so scale becomes 2.
			int maxDist = (viewWidth - previewHeight) * (viewWidth - previewHeight) + (viewHeight - previewWidth) * (viewHeight - previewWidth);
			int scale = 1;
			for (int i = 2; i < 8; i++) {
				int nextDist = (viewWidth - previewHeight / i) * (viewWidth - previewHeight / i) + (viewHeight - previewWidth / i) * (viewHeight - previewWidth / i);
				if (nextDist < maxDist) {
					maxDist = nextDist;
					scale = i;
				}
			}
			// inSampleSize is set only for factors above 1.
			if (1 < scale) {
				scaleOptions.inSampleSize = scale;
			}
		}
		// プレビューを停止する
		camera.stopPreview();
		// 画像を表示する
		resultImage.setImageBitmap(resultBitmap);
		// レイアウトを画像用に切り替える
		previewFrame.setLayoutParams(frameParams);
		previewFrame.setVisibility(View.VISIBLE);
		// With the controls hidden, only the image frame is visible.
		setControlsVisibility(View.INVISIBLE);
	}

	public final void reloadSettings(boolean full) {
		// 画面設定をOFFにする
		setControlsEnabled(false);
		// An open camera is required; it is released before selectResolution so the new sizes
		// apply when openCamera runs.
		camera.stopPreview();
		camera.release();
		camera = null;
		// Resets the active size list to its first entry; in picture mode this also picks the
		// matching preview size.
		selectResolution(DEFAULT_VALUE);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_textview);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Preview sizes are listed in preview mode and picture sizes otherwise, each packed int
		// shown through formatResolution.
		List<Integer> sizeList = CameraSettings.isPreviewType() ? CameraSettings.getPreviewSizes() : CameraSettings.getPictureSizes();
		for (int size : sizeList) {
			adapter.add(formatResolution(size));
		}
		sizeSpinner.setAdapter(adapter);
		// Selects without animation, at the index chosen by selectResolution.
		sizeSpinner.setSelection(CameraSettings.isPreviewType() ? CameraSettings.previewSizeIndex : CameraSettings.pictureSizeIndex, false);
		if (full) {
			// The mode indexes are reset before openCamera so the reopened camera starts with its
			// default modes; the other camera's lists may be shorter.
			CameraSettings.setFlashIndex(DEFAULT_VALUE);
			CameraSettings.setFocusIndex(DEFAULT_VALUE);
			CameraSettings.setWhiteBalanceIndex(DEFAULT_VALUE);
			CameraSettings.setSceneModeIndex(DEFAULT_VALUE);
			CameraSettings.setColorEffectIndex(DEFAULT_VALUE);
			CameraSettings.setZoomIndex(DEFAULT_VALUE);
			CameraSettings.setExposureIndex(CameraSettings.getExposureOffset());
		}
		openCamera();
		// A camera that can't be opened again has finished the screen.
		if (null == camera) {
			return;
		}
		// Applies the cameraParams filled by openCamera and starts the preview before the mode
		// lists are rebuilt.
		updatePreviewLayout();
		// 各種値のリストを保持する
		if (full) {
			if (CameraSettings.isFocusSupported()) {
				ArrayAdapter<String> focusAdapter = ArrayAdapterFactory.createAdapter(this,R.layout.spinner_textview,android.R.layout.simple_spinner_dropdown_item);
				String[] focusNames = getResources().getStringArray(R.array.focus_string);
				ArrayList<String> supportedFocus = new ArrayList<>();
				List<String> modeList = CameraSettings.getFocusModes();
				for (String mode : modeList) {
					// CameraSettingsLookup maps each supported mode string to an index into the
					// localized name array, so adapter positions follow the camera's own list
					// order and equal the setting indexes.
					String name = focusNames[CameraSettingsLookup.lookupFocusMode(mode)];
					focusAdapter.add(name);
					supportedFocus.add(name);
				}
				CameraSettings.focusNames = supportedFocus.toArray(new String[0]);
				// Goes through applyFocusIndex so any running autofocus is cancelled and autoFocus
				// is recomputed with the new mode.
				applyFocusIndex(DEFAULT_VALUE);
				focusSpinner.setAdapter(focusAdapter);
				focusSpinner.setSelection(CameraSettings.focusModeIndex, false);
				focusSpinner.setVisibility(View.VISIBLE);
			} else {
				focusSpinner.setVisibility(View.GONE);
			}
			if (CameraSettings.isWhiteBalanceSupported()) {
				ArrayAdapter<String> wbAdapter = ArrayAdapterFactory.createAdapter(this, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
				String[] wbNames = getResources().getStringArray(R.array.white_balance_string);
				ArrayList<String> supportedWb = new ArrayList<>();
				List<String> wbList = CameraSettings.getWhiteBalances();
				for (String mode : wbList) {
					String name = wbNames[CameraSettingsLookup.lookupWhiteBalance(mode)];
					wbAdapter.add(name);
					supportedWb.add(name);
				}
				CameraSettings.whiteBalanceNames = supportedWb.toArray(new String[0]);
				CameraSettings.setWhiteBalanceIndex(DEFAULT_VALUE);
				// Each mode is sent to the camera at once with setParameters, as the preview is
				// already running.
				cameraParams.setWhiteBalance(CameraSettings.getWhiteBalance());
				camera.setParameters(cameraParams);
				whiteBalanceSpinner.setAdapter(wbAdapter);
				whiteBalanceSpinner.setSelection(CameraSettings.whiteBalanceIndex, false);
				whiteBalanceSpinner.setVisibility(View.VISIBLE);
			} else {
				whiteBalanceSpinner.setVisibility(View.GONE);
			}
			if (CameraSettings.isSceneModeSupported()) {
				ArrayAdapter<String> sceneAdapter = ArrayAdapterFactory.createAdapter(this, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
				String[] sceneNames = getResources().getStringArray(R.array.scene_mode_string);
				ArrayList<String> supportedScene = new ArrayList<>();
				List<String> sceneList = CameraSettings.getSceneModes();
				for (String mode : sceneList) {
					String name = sceneNames[CameraSettingsLookup.lookupSceneMode(mode)];
					sceneAdapter.add(name);
					supportedScene.add(name);
				}
				CameraSettings.setSceneModeNames(supportedScene);
				CameraSettings.setSceneModeIndex(DEFAULT_VALUE);
				cameraParams.setSceneMode(CameraSettings.getSceneMode());
				camera.setParameters(cameraParams);
				sceneModeSpinner.setAdapter(sceneAdapter);
				sceneModeSpinner.setSelection(CameraSettings.sceneModeIndex, false);
				sceneModeSpinner.setVisibility(View.VISIBLE);
			} else {
				sceneModeSpinner.setVisibility(View.GONE);
			}
			if (CameraSettings.isColorEffectSupported()) {
				ArrayAdapter<String> colorAdapter = ArrayAdapterFactory.createAdapter(this, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
				String[] colorNames = getResources().getStringArray(R.array.color_effect_string);
				ArrayList<String> supportedColors = new ArrayList<>();
				List<String> colorList = CameraSettings.getColorEffects();
				for (String mode : colorList) {
					String name = colorNames[CameraSettingsLookup.lookupColorEffect(mode)];
					colorAdapter.add(name);
					supportedColors.add(name);
				}
				CameraSettings.setColorEffectNames(supportedColors);
				CameraSettings.setColorEffectIndex(DEFAULT_VALUE);
				cameraParams.setColorEffect(CameraSettings.getColorEffect());
				camera.setParameters(cameraParams);
				colorEffectSpinner.setAdapter(colorAdapter);
				colorEffectSpinner.setSelection(CameraSettings.colorEffectIndex, false);
				colorEffectSpinner.setVisibility(View.VISIBLE);
			} else {
				colorEffectSpinner.setVisibility(View.GONE);
			}
			if (CameraSettings.isFlashSupported()) {
				ArrayAdapter<String> flashAdapter = ArrayAdapterFactory.createAdapter(this, R.layout.spinner_textview, android.R.layout.simple_spinner_dropdown_item);
				String[] flashNames = getResources().getStringArray(R.array.flash_string);
				ArrayList<String> supportedFlash = new ArrayList<>();
				List<String> flashList = CameraSettings.getFlashModes();
				for (String mode : flashList) {
					String name = flashNames[CameraSettingsLookup.lookupFlashMode(mode)];
					flashAdapter.add(name);
					supportedFlash.add(name);
				}
				CameraSettings.flashNames = supportedFlash.toArray(new String[supportedFlash.size()]);
				CameraSettings.setFlashIndex(DEFAULT_VALUE);
				cameraParams.setFlashMode(CameraSettings.getFlashMode());
				camera.setParameters(cameraParams);
				flashSpinner.setAdapter(flashAdapter);
				flashSpinner.setSelection(CameraSettings.flashIndex, false);
				flashSpinner.setVisibility(View.VISIBLE);
			} else {
				flashSpinner.setVisibility(View.GONE);
			}
			if (CameraSettings.isExposureSupported()) {
				ArrayList<String> exposureList = new ArrayList<>();
				float step = CameraSettings.getExposureStep();
				for (int exposure : CameraSettings.getExposureValues()) {
					String sign = (0 < exposure ? "+" : "");
					// Labels are index times step rounded to one decimal, with a plus sign for
					// positive values: exposure 2 and step 0.333 give 6.66, rounded to 7, shown as
					// "+0.7"; 0 gives "0.0".
					float value = (float) Math.round(exposure * step * 10) / 10;
					exposureList.add(sign + value);
				}
				CameraSettings.setExposureNames(exposureList);
				// The seek bar starts at the index given by getExposureOffset, the same value used
				// in the reset above.
				CameraSettings.setExposureIndex(CameraSettings.getExposureOffset());
				cameraParams.setExposureCompensation(CameraSettings.getExposureValue());
				camera.setParameters(cameraParams);
				// The range 0 to length - 1 makes each seek bar step one list entry.
				exposureSeekBar.setMax(CameraSettings.exposureNames.length - 1);
				exposureSeekBar.setProgress(CameraSettings.exposureIndex);
				exposureSeekBar.setVisibility(View.VISIBLE);
				exposureText.setText(getString(R.string.exposure_compensation_view, CameraSettings.getExposureName()));
				exposureText.setVisibility(View.VISIBLE);
			} else {
				exposureSeekBar.setVisibility(View.GONE);
				exposureText.setVisibility(View.GONE);
			}
			if (CameraSettings.isZoomSupported()) {
				ArrayList<String> zoomList = new ArrayList<>();
				for (int zoom : CameraSettings.getZoomValues()) {
					// Each zoom value divided by 100 is its label, so 150 becomes "1.5" and 100
					// "1.0".
					zoomList.add(String.valueOf((float) zoom / 100));
				}
				CameraSettings.zoomNames = zoomList.toArray(new String[0]);
				CameraSettings.setZoomIndex(DEFAULT_VALUE);
				// Camera.Parameters.setZoom takes an index into the camera's zoom ratio list, so
				// the index is passed as is.
				cameraParams.setZoom(CameraSettings.zoomIndex);
				camera.setParameters(cameraParams);
				zoomSeekBar.setMax(CameraSettings.zoomNames.length - 1);
				zoomSeekBar.setProgress(CameraSettings.zoomIndex);
				zoomSeekBar.setVisibility(View.VISIBLE);
				zoomText.setText(getString(R.string.zoom_view, CameraSettings.getZoomName()));
				zoomText.setVisibility(View.VISIBLE);
			} else {
				zoomSeekBar.setVisibility(View.GONE);
				zoomText.setVisibility(View.GONE);
			}
		}
		// 画面設定をONにする
		setControlsEnabled(true);
	}

	public final String formatResolution(int colored) {
		// The packed size holds width in the upper 16 bits and height in the lower 16; a height of
		// 0 would make the modulo below throw ArithmeticException.
		int width = (colored >> 16) & 0xFFFF;
		int height = colored & 0xFFFF;
		// Determine the greatest common divisor
		int m1 = width;
		int m2 = height;
		// Euclid's algorithm leaves the greatest common divisor in m2, so 1920 x 1080 reduces by
		// 120 to 16:9.
		while (0 != m1 % m2) {
			int m3 = m1;
			m1 = m2;
			m2 = m3 % m2;
		}
		int vx = width / m2;
		int vy = height / m2;
		// When both terms reach 10 they are rounded to tens and reduced by their largest shared
		// divisor up to 100: 1366 x 768 reduces only by 2 to 683:384, rounds to 680:380, and
		// dividing by 20 gives 34:19.
		if ((10 <= vx) && (10 <= vy)) {
			// Round large ratio terms to tens and reduce them again
			int rx = Math.round(vx / 10f) * 10;
			int ry = Math.round(vy / 10f) * 10;
			// Both rounded terms are multiples of 10, so the loop always breaks by i = 10 at the
			// latest.
			for (int i = 100; 1 < i; i--) {
				if ((0 == rx % i) && (0 == ry % i)) {
					vx = rx / i;
					vy = ry / i;
					break;
				}
			}
		}
		// For example "1920 x 1080 (16:9)".
		return width + " x " + height + " (" + vx + ":" + vy + ")";
	}

	public final void openCamera() {
		try {
			// Camera.open throws when the camera can't be opened; swallowing it lets the null
			// check below handle that case and a null result alike.
			this.camera = Camera.open(CameraSettings.cameraIndex);
		} catch (Exception e) {
			// 失敗時はnullのまま下で扱う
		}
		if (null == this.camera) {
			Toast.makeText(this, R.string.camera_open_error_message, Toast.LENGTH_SHORT).show();
			// After this return camera is still null, so callers must check it, as reloadSettings
			// does.
			finish();
			return;
		}
		// Only cameraParams is filled from here on; nothing reaches the camera until setParameters
		// runs, in updatePreviewLayout or a mode setter.
		this.cameraParams = this.camera.getParameters();
		cameraParams.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
		// The picture size is set only when isCameraType is true.
		if (CameraSettings.isCameraType()) {
			cameraParams.setPictureSize(CameraSettings.getPictureHeight(), CameraSettings.getPictureWidth());
		}
		// Cleared first so that without focus support it stays false.
		this.autoFocus = false;
		if (CameraSettings.isFocusSupported()) {
			this.cameraParams.setFocusMode(CameraSettings.getFocusMode());
			this.autoFocus =
					CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO);
		}
		if (CameraSettings.isExposureSupported()) {
			cameraParams.setExposureCompensation(CameraSettings.getExposureValue());
		}
		if (CameraSettings.isWhiteBalanceSupported()) {
			cameraParams.setWhiteBalance(CameraSettings.getWhiteBalance());
		}
		if (CameraSettings.isSceneModeSupported()) {
			cameraParams.setSceneMode(CameraSettings.getSceneMode());
		}
		if (CameraSettings.isColorEffectSupported()) {
			cameraParams.setColorEffect(CameraSettings.getColorEffect());
		}
		if (CameraSettings.isZoomSupported()) {
			cameraParams.setZoom(CameraSettings.zoomIndex);
		}
		if (CameraSettings.isFlashSupported()) {
			cameraParams.setFlashMode(CameraSettings.getFlashMode());
		}
	}

	/**
	 * In preview mode only the preview index changes; in picture mode the picture index is set and
	 * the preview index follows the preview size whose aspect ratio is closest.
	 */
	public final void selectResolution(int index) {
		if (CameraSettings.isPreviewType()) {
			CameraSettings.setPreviewSizeIndex(index);
		} else {
			CameraSettings.setPictureSizeIndex(index);
			// アスペクト比が最も近いプレビューサイズを選ぶ
			int size = CameraSettings.pictureSizes[CameraSettings.cameraIndex].get(CameraSettings.pictureSizeIndex);
			int size_x = (size >> 16) & 0xFFFF;
			int size_y = size & 0xFFFF;
			// Ratios are compared as truncated hundredths: 4000 x 3000 gives 133, 1440 x 1080 also
			// 133, and 1920 x 1080 gives 177, a squared difference of 1936.
			int ratio = (int) ((float) size_x / size_y * 100);
			int[] proportion = new int[CameraSettings.getPreviewSizes().size()];
			int i = 0;
			int min = 100000000;
			for (int size2 : CameraSettings.getPreviewSizes()) {
				int size2_x = (size2 >> 16) & 0xFFFF;
				int size2_y = size2 & 0xFFFF;
				int ratio2 = (int) ((float) size2_x / size2_y * 100);
				proportion[i] = (ratio - ratio2) * (ratio - ratio2);
				// min ends as the smallest squared difference over all preview sizes.
				if (proportion[i] <= min) {
					min = proportion[i];
				}
				i++;
			}
			i = 0;
			// Every preview size with that smallest difference whose width lies within 10000 of
			// the picture width sets the index, so the last such entry in the list wins.
			for (int preview = 0; preview < proportion.length; preview++) {
				if (proportion[preview] == min) {
					int diff = size_x - ((CameraSettings.getPreviewSize(i) >> 16) & 0xFFFF);
					if (10000 * 10000 > diff * diff) {
						CameraSettings.setPreviewSizeIndex(i);
					}
				}
				i++;
			}
		}
	}

	public final void updatePreviewLayout() {
		ViewGroup.LayoutParams frameParams = previewSurface.getLayoutParams();
		// Fits the preview inside the view and keeps its ratio: view 1080 by 1920 with
		// getPreviewHeight 1440 and getPreviewWidth 1080 gives min(0.75, 1.78) = 0.75 and a
		// surface of 1080 by 810.
		float scale = Math.min((float) viewWidth / CameraSettings.getPreviewHeight(), (float) viewHeight / CameraSettings.getPreviewWidth());
		frameParams.width = (int) (CameraSettings.getPreviewHeight() * scale);
		frameParams.height = (int) (CameraSettings.getPreviewWidth() * scale);
		previewSurface.setLayoutParams(frameParams);
		// プレビューを設定する
		try {
			// A failure to attach the holder is swallowed; parameters are still applied and the
			// preview started.
			camera.setPreviewDisplay(previewSurface.getHolder());
		} catch (Exception ex) {
		}
		// The settings collected by openCamera take effect here, before startPreview, so the
		// preview starts with them.
		camera.setParameters(cameraParams);
		camera.startPreview();
	}

	public final void setControlsEnabled(boolean enabled) {
		// Each control is skipped while its field is null.
		if (null != this.cameraSwitchButton) {
			this.cameraSwitchButton.setEnabled(enabled);
		}
		if (null != this.orientationButton) {
			this.orientationButton.setEnabled(enabled);
		}
		if (null != this.typeText) {
			this.typeText.setEnabled(enabled);
		}
		if (null != this.sizeSpinner) {
			this.sizeSpinner.setEnabled(enabled);
		}
		if (null != this.focusSpinner) {
			this.focusSpinner.setEnabled(enabled);
		}
		if (null != this.whiteBalanceSpinner) {
			this.whiteBalanceSpinner.setEnabled(enabled);
		}
		if (null != this.sceneModeSpinner) {
			this.sceneModeSpinner.setEnabled(enabled);
		}
		if (null != this.colorEffectSpinner) {
			this.colorEffectSpinner.setEnabled(enabled);
		}
		if (null != this.flashSpinner) {
			this.flashSpinner.setEnabled(enabled);
		}
		if (null != this.takeButton) {
			this.takeButton.setEnabled(enabled);
		}
		if (null != this.exposureSeekBar) {
			this.exposureSeekBar.setEnabled(enabled);
		}
		if (null != this.zoomSeekBar) {
			this.zoomSeekBar.setEnabled(enabled);
		}
	}

	public final void setControlsVisibility(int visibility) {
		// The camera switch is changed only when more than one camera exists, and each mode
		// control only when the camera supports it, so controls set to GONE by reloadSettings stay
		// hidden.
		if (CameraSettings.hasMultipleCameras) {
			cameraSwitchButton.setVisibility(visibility);
		}
		if (null != this.orientationButton) {
			this.orientationButton.setVisibility(visibility);
		}
		if (null != this.typeText) {
			this.typeText.setVisibility(visibility);
		}
		if (null != this.sizeSpinner) {
			this.sizeSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isFocusSupported()) {
			this.focusSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isWhiteBalanceSupported()) {
			this.whiteBalanceSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isSceneModeSupported()) {
			this.sceneModeSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isColorEffectSupported()) {
			this.colorEffectSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isFlashSupported()) {
			this.flashSpinner.setVisibility(visibility);
		}
		if (CameraSettings.isExposureSupported()) {
			this.exposureSeekBar.setVisibility(visibility);
			this.exposureText.setVisibility(visibility);
		}
		if (CameraSettings.isZoomSupported()) {
			this.zoomSeekBar.setVisibility(visibility);
			this.zoomText.setVisibility(visibility);
		}
		if (null != this.takeButton) {
			this.takeButton.setVisibility(visibility);
		}
	}

	public final void applyFocusIndex(int index) {
		CameraSettings.setFocusIndex(index);
		// Any running autofocus is cancelled before the mode changes; the new mode is sent at once
		// through setParameters.
		camera.cancelAutoFocus();
		this.autoFocus = false;
		cameraParams.setFocusMode(CameraSettings.getFocusMode());
		this.autoFocus =
				CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO);
		camera.setParameters(cameraParams);
	}
}
