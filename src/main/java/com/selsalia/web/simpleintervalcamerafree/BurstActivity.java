/*
 * Runs a burst capture from the camera preview and turns each frame into a saved image. The
 * preview callback hands each frame to a saver thread, which writes the raw bytes to a file and
 * appends the frame to the shared lists. submitNextFrame then passes ready frames to a pool of
 * FrameDecoder tasks. Each decoder reads its file back, converts it with a native routine into RGB
 * pixels, saves a bitmap through ImageSaver and deletes the raw file. openCamera builds the camera
 * parameters from CameraSettings, and updatePreviewLayout applies them and starts the preview.
 * initCaptureState creates the lists and the decode pool, so it must run before frames are saved
 * or submitted.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.AdCounter;
import app.camera.BurstSurfaceCallback;
import app.camera.CameraSettings;
import app.camera.FolderListStore;
import app.camera.ImageSaver;
import app.camera.StorageHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves preview frames as files during a burst and decodes them into images with native code.
 * frameNames, frameReady and frameOrientations are parallel lists indexed by frame. An empty name
 * marks a frame that was already saved as an image or dropped. Save and decode threads share the
 * lists and counters, so the lists are synchronized and the counters change under this activity's
 * lock.
 */
public class BurstActivity extends Activity {
    /**
     * Orientation value for which a frame keeps its width x height layout; any other value gives a
     * bitmap with width and height swapped.
     */
    public static final int ROTATION_NONE = 0;
    public List<String> frameNames;
    public List<Boolean> frameReady;
    public List<Byte> frameOrientations;
    /**
     * Byte length of the most recently saved frame. FrameDecoder reads a file in full only when
     * the file's size equals this value.
     */
    public long lastFrameSize;
    /**
     * A mismatched file size seen on the previous decode attempt, or -1 when there is none. It is
     * shared across frames and used to spot a file stuck at one size.
     */
    public long lastAvailableSize;
    /**
     * Set in updatePreviewLayout to the value openCamera passed to the camera as the preview
     * width; previewHeight is set the same way from the preview height.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * Copied into frameOrientations for each frame at the moment its file has been written.
     */
    public byte currentOrientation;
    /**
     * Frames fully written and appended to the lists. submitNextFrame scans only up to this count.
     */
    public int savedFrameCount;
    public long drainStartTime;
    /**
     * Frames accepted by the preview callback in this session. onStop passes this count to
     * AdCounter.
     */
    public int sessionFrameCount;
    /**
     * Saves handed to saveExecutor that have not finished yet. The preview callback drops frames
     * while five are pending.
     */
    public int pendingSaveCount;
    public int progressMax;
    public int burstState;
    public boolean torchOn;
    /**
     * True from onCreate until the first touch reaches touchListener.
     */
    public boolean ignoreSelection;
    /**
     * True only when the focus mode is auto or macro and no continuous mode could be substituted.
     */
    public boolean autoFocusActive;
    public boolean cleanupFinished;
    public boolean hasOldFolders;
    public boolean torchSupported;
    /**
     * Set to 1000 by OldPhotoCleaner once its cleanup completes.
     */
    public int freeSpaceMb;
    public int nextDecodeIndex;
    /**
     * Counts frames saved as images and frames dropped because their file size stalled. Both kinds
     * count toward the "all decoded" check in submitNextFrame.
     */
    public int decodedFrameCount;
    /**
     * Counts decoders from construction to the end of run. It is raised on the submitting thread,
     * so submitNextFrame sees the task before it starts.
     */
    public int decodeInFlight;
    public int viewWidth;
    public int viewHeight;
    /**
     * When false, onDestroy deletes the save folder on devices below Android 10.
     */
    public boolean keepFiles;
    public ExecutorService saveExecutor;
    public ExecutorService decodeExecutor;
    public Handler handler;
    public File saveDirectory;
    public Camera camera;
    public Camera.Parameters cameraParameters;
    public SurfaceView surfaceView;
    public ImageButton flashButton;
    public TextView zoomText;
    public Spinner resolutionSpinner;
    public Spinner focusSpinner;
    public SeekBar zoomSeekBar;
    public Spinner whiteBalanceSpinner;
    public TextView exposureText;
    public SeekBar exposureSeekBar;
    public Spinner sceneSpinner;
    public Spinner effectSpinner;
    public TextView decodeCountText;
    public ProgressBar progressBar;
    public Timer timer;
    /**
     * The folder that OldPhotoCleaner deletes directly before Android 10.
     */
    public File oldestFolder;
    public SimpleDateFormat timestampFormat;
    public int cleanupTick;
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch clears ignoreSelection. Returning false lets the view handle the event as
            // usual.
            ignoreSelection = false;
            return false;
        }
    };
    /**
     * Accepts a frame only when fewer than five saves are pending, the data is present and the
     * executor takes the task; otherwise the frame is dropped without being counted.
     */
    public final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            boolean submitted = true;
            // Capping pending saves limits how many frame buffers wait in the save queue.
            if (5 <= pendingSaveCount)
                submitted = false;
            else if (data == null)
                submitted = false;
            else {
                try {
                    // Save the preview frame on a background thread.
                    saveExecutor.execute(new FrameSaver(data, timestampFormat.format(new Date()) + ".jpg"));
                } catch (Exception e) {
                    // execute throws once stopCapture has shut saveExecutor down, so frames
                    // arriving after stop are dropped here.
                    submitted = false;
                }
            }

            // Only frames actually handed to a FrameSaver are counted. The saver decrements
            // pendingSaveCount again whether its write succeeds or fails.
            if (submitted) {
                synchronized (BurstActivity.this) {
                    pendingSaveCount++;
                }
                sessionFrameCount++;
            }
        }
    };
    /**
     * Releases the camera on any camera error reported for it.
     */
    public final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            if (BurstActivity.this.camera != null) {
                releaseCamera();
            }
        }
    };

    static {
        // Loading the library in the static block makes the native decode methods available before
        // any instance uses them.
        System.loadLibrary("native-lib");
    }

    /**
     * Called for rotated frames from the front-facing camera. Its output fills a bitmap of
     * previewHeight x previewWidth.
     */
    public static native void DecodeV270(int[] output, byte[] input, int width, int height);

    /**
     * Called for rotated frames from any camera that does not face front, with the same swapped
     * output layout as DecodeV270.
     */
    public static native void DecodeV(int[] output, byte[] input, int width, int height);

    /**
     * Called for frames with ROTATION_NONE. Its output is laid out as previewWidth x
     * previewHeight.
     */
    public static native void Decode(int[] output, byte[] input, int width, int height);

    /**
     * If the save folder cannot be created, shows an error and finishes without a layout.
     * Otherwise it inflates the view and hands the surface events to a BurstSurfaceCallback built
     * with this activity. The keep-screen-on flag is added in both cases.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ignoreSelection = true;
        if (!StorageHelper.createSaveFolder()) {
            showToast(R.string.file_path_error_message);
            finish();
        } else {
            setContentView(R.layout.burst_main);
            surfaceView = findViewById(R.id.burst_sv);
            surfaceView.getHolder().addCallback(new BurstSurfaceCallback(this));
        }

        // Keeps the display awake for the whole burst so capture is not cut off by the screen
        // timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera is released before the timer is cancelled; both steps skip work that was
        // already done.
        releaseCamera();
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        // Before Android 10 the save folder is deleted directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !keepFiles) {
            StorageHelper.saveDir.delete();
        }
    }

    /**
     * Stops the preview before releasing the camera, then clears the field. Later calls from
     * errorCallback, stopCapture or onDestroy therefore do nothing.
     */
    public final void releaseCamera() {
        if (null != camera) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The synchronized wrappers are needed because save threads append to the lists while decode
     * threads set entries and submitNextFrame reads them. The pool has five threads, matching the
     * five-decode limit in submitNextFrame.
     */
    public final void initCaptureState() {
        frameNames = Collections.synchronizedList(new ArrayList<>());
        frameReady = Collections.synchronizedList(new ArrayList<>());
        frameOrientations = Collections.synchronizedList(new ArrayList<>());
        savedFrameCount = 0;
        decodedFrameCount = 0;
        decodeInFlight = 0;
        nextDecodeIndex = 0;
        lastAvailableSize = -1;
        decodeExecutor = Executors.newFixedThreadPool(5);
    }

    /**
     * Cancels any running autofocus before switching modes. It applies the same continuous-mode
     * substitution as openCamera and then sends the parameters to the camera straight away.
     */
    public final void applyFocusMode(int focusIndex) {
        CameraSettings.setFocusIndex(focusIndex);
        camera.cancelAutoFocus();

        autoFocusActive = false;
        cameraParameters.setFocusMode(CameraSettings.getFocusMode());
        // Only auto and macro are altered; any other mode stays as CameraSettings gave it.
        switch (CameraSettings.getFocusMode()) {
            case Camera.Parameters.FOCUS_MODE_AUTO:
            case Camera.Parameters.FOCUS_MODE_MACRO:
                autoFocusActive = true;
                // Use a continuous focus mode when the camera supports one.
                if (cameraParameters.getSupportedFocusModes()
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    cameraParameters.setFocusMode(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    autoFocusActive = false;
                } else if (cameraParameters.getSupportedFocusModes()
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    cameraParameters.setFocusMode(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    autoFocusActive = false;
                }
                break;
        }

        camera.setParameters(cameraParameters);
    }

    /**
     * Fits the preview into viewWidth x viewHeight, using the preview height against the view
     * width. For example, a 1080 x 1600 view with getPreviewHeight 720 and getPreviewWidth 1280
     * gives ratios 1.5 and 1.25, so scale is 1.25 and the surface becomes 900 x 1600. Both
     * openCamera and this method use CameraSettings sizes, so openCamera must run first.
     */
    public final void updatePreviewLayout() {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        float widthRatio = (float) viewWidth / CameraSettings.getPreviewHeight();
        float heightRatio = (float) viewHeight / CameraSettings.getPreviewWidth();
        // Choose the smaller ratio to fit the preview inside the requested size.
        float scale = Math.min(widthRatio, heightRatio);
        params.width = (int) (scale * CameraSettings.getPreviewHeight());
        params.height = (int) (scale * CameraSettings.getPreviewWidth());
        surfaceView.setLayoutParams(params);
        try {
            // A failure to attach the surface is ignored, and the preview is started anyway.
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (Exception e) {
        }
        // The parameters built in openCamera, or changed since, reach the camera here before the
        // preview starts.
        camera.setParameters(cameraParameters);
        camera.startPreview();
        previewWidth = CameraSettings.getPreviewHeight();
        previewHeight = CameraSettings.getPreviewWidth();
    }

    public final void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT)
                .show();
    }

    // Formats a packed size with its aspect ratio; large ratios are approximated.
    public final String getResolutionLabel(int packedSize) {
        // The width is in the high 16 bits and the height in the low 16.
        int width = (packedSize >> 16) & 0xFFFF;
        int height = packedSize & 0xFFFF;
        int a = width;
        int b = height;
        // Euclid's algorithm leaves the greatest common divisor in b. A zero height makes the
        // first % throw ArithmeticException. For 1920 x 1088, the remainders go 832, 256, 64, 0,
        // so b is 64 and the ratio is 30:17.
        while (true) {
            int remainder = a % b;
            if (remainder == 0) {
                break;
            }
            a = b;
            b = remainder;
        }
        int reducedWidth = width / b;
        int reducedHeight = height / b;
        // Ratios whose terms are both 10 or more are rounded to tens and reduced again. For
        // example, 30:17 becomes 30:20, which gives 3:2.
        if ((10 <= reducedWidth) && (10 <= reducedHeight)) {
            int approxWidth = (int) (Math.round(reducedWidth / 10f) * 10);
            int approxHeight = (int) (Math.round(reducedHeight / 10f) * 10);
            // Both approximated values are nonzero multiples of 10, so the loop finds at least
            // step 10. It takes the largest step from 100 down that divides both.
            for (int step = 100; 1 < step; step--) {
                if ((approxWidth % step == 0) && (approxHeight % step == 0)) {
                    reducedWidth = approxWidth / step;
                    reducedHeight = approxHeight / step;
                    break;
                }
            }
        }
        return width + " x " + height + " (" + reducedWidth + ":" + reducedHeight + ")";
    }

    /**
     * On failure, shows an error, finishes and returns before cameraParameters is set. On success,
     * the parameters are only built here; updatePreviewLayout is what passes them to the camera.
     */
    public final void openCamera() {
        try {
            camera = Camera.open(CameraSettings.cameraIndex);
        } catch (Exception e) {
        }
        if (null == camera) {
            showToast(R.string.camera_open_error_message);
            finish();
            return;
        }
        cameraParameters = camera.getParameters();
        // The camera's preview width takes CameraSettings.getPreviewHeight and its height takes
        // getPreviewWidth, the same swap used in updatePreviewLayout.
        cameraParameters.setPreviewSize(
                CameraSettings.getPreviewHeight(),
                CameraSettings.getPreviewWidth());

        autoFocusActive = false;
        if (CameraSettings.isFocusSupported()) {
            cameraParameters
                    .setFocusMode(CameraSettings.getFocusMode());
            switch (CameraSettings.getFocusMode()) {
                case Camera.Parameters.FOCUS_MODE_AUTO:
                case Camera.Parameters.FOCUS_MODE_MACRO:
                    autoFocusActive = true;
                    // Use a continuous focus mode when the camera supports one.
                    if (cameraParameters.getSupportedFocusModes()
                            .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        cameraParameters.setFocusMode(
                                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        autoFocusActive = false;
                    } else if (cameraParameters.getSupportedFocusModes()
                            .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        cameraParameters.setFocusMode(
                                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        autoFocusActive = false;
                    }
                    break;
            }
        }
        if (CameraSettings.isExposureSupported()) {
            cameraParameters
                    .setExposureCompensation(CameraSettings.getExposureValue());
        }
        if (CameraSettings.isWhiteBalanceSupported()) {
            cameraParameters
                    .setWhiteBalance(CameraSettings.getWhiteBalance());
        }
        if (CameraSettings.isSceneModeSupported()) {
            cameraParameters.setSceneMode(
                    CameraSettings.getSceneMode());
        }
        if (CameraSettings.isColorEffectSupported()) {
            cameraParameters.setColorEffect(
                    CameraSettings.getColorEffect());
        }
        if (CameraSettings.isZoomSupported()) {
            cameraParameters.setZoom(CameraSettings.zoomIndex);
        }
        torchSupported = false;
        // torchSupported marks that torch mode is available. The flash itself starts off.
        if (CameraSettings.isFlashSupported()) {
            if (cameraParameters.getSupportedFlashModes()
                    .contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                torchSupported = true;
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
    }

    /**
     * The constructor runs on the submitting thread. It counts the decode as in flight and clears
     * frameReady, so later submitNextFrame calls skip the frame while it is queued or running.
     */
    public class FrameDecoder implements Runnable {
        public final int frameIndex;

        public FrameDecoder(int initialValue) {
            synchronized (BurstActivity.this) {
                decodeInFlight++;
            }
            frameIndex = initialValue;
            frameReady.set(initialValue, false);
        }

        @Override
        public void run() {
            // A file is read only when its size equals lastFrameSize. The first mismatched size is
            // remembered and the frame is left for another try. If the same mismatched size is
            // seen on the next attempt, the frame is dropped. For example, with lastFrameSize
            // 460800, a file reading 300000 twice in a row is dropped.
            String frameName = frameNames.get(frameIndex);
            FileInputStream input = null;
            BufferedInputStream bufferedInput = null;
            ByteArrayOutputStream output = null;
            Bitmap bitmap = null;
            // Set when the file size stopped changing without reaching the expected size.
            boolean sizeStalled = false;
            try {
                input = new FileInputStream(
                        new File(saveDirectory, frameName));
                // For a freshly opened FileInputStream this is the number of bytes left to read,
                // which is the file's size.
                long available = input.available();
                if (available == lastFrameSize) {
                    bufferedInput = new BufferedInputStream(input);
                    byte[] buffer = new byte[32 * 1024];
                    output = new ByteArrayOutputStream();
                    int readLength;
                    while ((readLength = bufferedInput.read(buffer)) != -1) {
                        output.write(buffer, 0, readLength);
                    }
                    output.flush();
                    bufferedInput.close();
                    // After a full read the stalled-size tracking starts over.
                    lastAvailableSize = -1;
                } else if (lastAvailableSize != available) {
                    lastAvailableSize = available;
                } else {
                    lastAvailableSize = -1;
                    sizeStalled = true;
                }
                try {
                    input.close();
                } catch (IOException exception) {
                    // A failed close discards the bytes read, so nothing is decoded on this
                    // attempt.
                    output = null;
                }
            } catch (IOException exception) {
                output = null;
                // A failed read still closes the file.
                if (null != input) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
            }

            // A stalled frame gets an empty name so it is never submitted again, and it is counted
            // as decoded. Its raw file stays on disk.
            if (sizeStalled) {
                frameNames.set(frameIndex, "");
                synchronized (BurstActivity.this) {
                    decodedFrameCount++;
                }
            }
            if (null != output) {
                int[] rgbPixels = null;
                try {
                    // If the pixel buffer or bitmap cannot be allocated, the frame keeps its name
                    // and is submitted again later.
                    rgbPixels = new int[previewWidth * previewHeight];
                } catch (OutOfMemoryError error) {
                }
                if (null != rgbPixels) {
                    try {
                        // A rotated frame needs a bitmap with swapped dimensions.
                        if (frameOrientations.get(frameIndex) == ROTATION_NONE) {
                            bitmap = Bitmap.createBitmap(
                                    previewWidth,
                                    previewHeight,
                                    Bitmap.Config.RGB_565);
                        } else {
                            bitmap = Bitmap.createBitmap(
                                    previewHeight,
                                    previewWidth,
                                    Bitmap.Config.RGB_565);
                        }
                    } catch (OutOfMemoryError error) {
                    }
                    if (null != bitmap) {
                        if (frameOrientations.get(frameIndex) == ROTATION_NONE) {
                            byte[] imageData = output.toByteArray();
                            Decode(rgbPixels, imageData,
                                    previewWidth, previewHeight);
                            // Rows are previewWidth pixels wide for the unrotated layout.
                            bitmap.setPixels(rgbPixels, 0, previewWidth,
                                    0, 0, previewWidth, previewHeight);
                        } else {
                            if (Camera.CameraInfo.CAMERA_FACING_FRONT == CameraSettings
                                    .getCameraFacing()) {
                                byte[] imageData = output.toByteArray();
                                DecodeV270(rgbPixels, imageData,
                                        previewWidth, previewHeight);
                            } else {
                                byte[] imageData = output.toByteArray();
                                DecodeV(rgbPixels, imageData,
                                        previewWidth, previewHeight);
                            }
                            // Rotated rows are previewHeight pixels wide, matching the swapped
                            // bitmap.
                            bitmap.setPixels(rgbPixels, 0, previewHeight,
                                    0, 0, previewHeight, previewWidth);
                        }
                        ImageSaver.saveImage(bitmap, frameName);
                        bitmap.recycle();
                        frameNames.set(frameIndex, "");
                        synchronized (BurstActivity.this) {
                            decodedFrameCount++;
                        }
                        // The raw file goes only once its image is saved; a frame that ran out
                        // of memory keeps it for another try.
                        new File(saveDirectory, frameName).delete();
                    }
                }
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
            // Decrementing here frees a slot for submitNextFrame whatever the outcome of this
            // attempt.
            synchronized (BurstActivity.this) {
                decodeInFlight--;
            }
            // The frame becomes ready again on every outcome. Frames with an empty name are still
            // skipped by submitNextFrame, while retried frames become eligible again.
            if (frameNames.size() > frameIndex) {
                frameReady.set(frameIndex, true);
            }
        }
    }

    /**
     * Submits at most one frame per call, and none when all saved frames are decoded or 5 decodes
     * are in flight. nextDecodeIndex stays on the submitted frame, so that frame can be picked up
     * again if it needs another try. A scan that finds no frame starts the next one from the first
     * frame, so an earlier frame that became ready again while later ones were submitted is tried
     * again too.
     */
    public static void submitNextFrame(BurstActivity activity) {
        // Reading the count once fixes the scan bound while save threads keep appending.
        int savedCount = activity.savedFrameCount;
        if (activity.decodedFrameCount >= savedCount ||
                5 <= activity.decodeInFlight)
            return;
        for (int index = activity.nextDecodeIndex; index < savedCount; index++) {
            if (activity.frameReady.get(index) &&
                    !activity.frameNames.get(index).equals("")) {
                // The FrameDecoder constructor marks the frame not ready before execute, so the
                // next call will not pick it again.
                activity.decodeExecutor.execute(activity.new FrameDecoder(index));
                activity.nextDecodeIndex = index;
                return;
            }
        }
        activity.nextDecodeIndex = 0;
    }

    /**
     * Cancels the timer, releases the camera and shuts both executors down before finishing.
     * shutdown lets queued tasks run but rejects new ones.
     */
    public static void stopCapture(BurstActivity activity) {
        if (null != activity.timer) {
            activity.timer.cancel();
            activity.timer = null;
        }
        activity.releaseCamera();
        if (null != activity.decodeExecutor)
            activity.decodeExecutor.shutdown();
        if (null != activity.saveExecutor)
            activity.saveExecutor.shutdown();
        activity.finish();
    }

    // Writes a preview frame to a file in the background.
    public class FrameSaver implements Runnable {
        /**
         * Cleared once the frame is written so the task stops holding the frame buffer.
         */
        public byte[] data;
        public final String fileName;

        public FrameSaver(byte[] data, String name) {
            this.data = data;
            this.fileName = name;
        }

        @Override
        public void run() {
            File outputFile = new File(saveDirectory, fileName);
            try (FileOutputStream output = new FileOutputStream(outputFile)) {
                output.write(data, 0, data.length);
                output.flush();
            } catch (IOException e) {
                // A frame whose file could not be written is not recorded; only its slot is freed.
                synchronized (BurstActivity.this) {
                    pendingSaveCount--;
                }
                return;
            }
            int frameSize = data.length;
            // The lists grow and the count rises together, so they stay in step while other save
            // threads add their frames.
            synchronized (BurstActivity.this) {
                frameNames.add(fileName);
                frameOrientations.add(currentOrientation);
                frameReady.add(true);
                // Every saved frame overwrites lastFrameSize, so decoders compare each file with
                // the length of the newest frame.
                lastFrameSize = frameSize;
                savedFrameCount++;
            }
            data = null;
            // pendingSaveCount drops only after the frame is recorded in the lists.
            synchronized (BurstActivity.this) {
                pendingSaveCount--;
            }
        }
    }

    /**
     * Deletes the media-store images of the oldest listed folder in the background, then drops the first
     * entry from FolderListStore.
     */
    @SuppressLint("StaticFieldLeak")
    public class OldPhotoCleaner extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            // Cleared at the start and set again in onPostExecute, so it stays false while the
            // deletion runs.
            cleanupFinished = false;
            ContentResolver resolver = getContentResolver();
            int apiLevel = Build.VERSION.SDK_INT;
            // From Android 10, images are matched by exact relative_path. Before that, _data is
            // matched with LIKE and a trailing %, which selects every path starting with the
            // folder label.
            String selection = apiLevel >= Build.VERSION_CODES.Q
                    ? "(relative_path = ?)"
                    : "(_data LIKE ?)";
            String label = FolderListStore.firstPath();
            String queryValue = apiLevel >= Build.VERSION_CODES.Q
                    ? label
                    : label + "%";
            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    selection,
                    new String[]{queryValue}, null);
            // Delete every image of the folder from the media store.
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                long mediaId = cursor.getLong(idIndex);
                resolver.delete(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId),
                        null, null);
            }
            cursor.close();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Before Android 10 the file is also deleted directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Runs on the main thread after doInBackground has removed the media-store rows.
                oldestFolder.delete();
            }
            // hasOldFolders takes the result of removeFirstEntry. freeSpaceMb is set to 1000
            // once cleanup is done.
            hasOldFolders = FolderListStore.removeFirstEntry();
            cleanupFinished = true;
            freeSpaceMb = 1000;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only sets burstState to -1. super.onKeyDown is not called for it, and returning
        // false reports the key as not handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                burstState = -1;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the burst as stopped and, if any frames were accepted, reports their count to
     * AdCounter.
     */
    @Override
    public void onStop() {
        super.onStop();
        burstState = -1;
        if (sessionFrameCount > 0) {
            AdCounter.consumeAdTake(0, sessionFrameCount);
        }
    }
}
