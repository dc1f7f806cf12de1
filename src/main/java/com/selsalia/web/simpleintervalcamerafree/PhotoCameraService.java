package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.camera.ActionClickListener;
import app.camera.CameraSettings;
import app.camera.FolderListStore;
import app.camera.ImageSaver;
import app.camera.PhotoCameraTask;
import app.camera.SettingsStore;
import app.camera.StorageHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background interval capture with takePicture: the service twin of PhotoCameraActivity. Each
 * picture is queued for saving on the executor while the preview restarts at once; CameraTask kind
 * 1 runs the ticks.
 */
public class PhotoCameraService extends Service {
    // Running flag; clearing it is the stop signal.
    public static boolean serviceRunning;

    public Camera camera;
    public boolean autoFocus;
    public long lastCaptureTime;
    // The capture interval in ms, compared with the time since lastCaptureTime.
    public long intervalMs;
    public int storageCheckTick;
    // Free space in MB.
    public int freeSpaceMb;
    public boolean hasOldFolders;
    public boolean cleaning;
    public File oldestFolder;
    public int pendingSaves;
    public boolean captureReady;
    // Capture requests in the current 3-s window.
    public int previewHeight;
    // 3-s window counter mod 20.
    public int previewWidth;
    // Start of the current 3-s window.
    public long intervalMillis;
    public boolean finishNoticePending;
    public long stopTime;

    public View closeButton;
    public View overlay;
    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;

    public Handler handler;
    public Timer timer;
    public ExecutorService executor;
    public SimpleDateFormat dateFormat;

    /**
     * Runs the service in the foreground with a notification whose tap opens
     * ServiceFinishActivity. VideoService uses it too.
     */
    public static Notification.Builder startInForeground(Service service) {
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("background", service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(service, "background")
                .setSmallIcon(R.drawable.ic_baseline_fiber_manual_record_48)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.background_running_message))
                .setContentIntent(PendingIntent.getActivity(service, 0, new Intent(service, ServiceFinishActivity.class), PendingIntent.FLAG_IMMUTABLE));
        service.startForeground(1, builder.build());
        return builder;
    }

    /**
     * Adds the overlay window (preview surface and close button) at the position chosen on the
     * start screen. VideoService uses it too.
     */
    public static View addOverlay(Service service) {
        View overlay = LayoutInflater.from(service).inflate(R.layout.service_overlay, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = SettingsStore.gravityValues[SettingsStore.gravityIndex];
        service.getSystemService(WindowManager.class).addView(overlay, params);
        return overlay;
    }

    /**
     * Removes the overlay and stops the ticks of a service being destroyed. PhotoPreviewService and
     * VideoService use it too.
     */
    public static void tearDown(Service service, View overlay, Timer timer) {
        if (null != overlay) {
            service.getSystemService(WindowManager.class).removeView(overlay);
        }
        if (null != timer) {
            timer.cancel();
        }
    }

    /**
     * Opens the chosen camera; on failure it says so and returns null, and the caller stops. The
     * other services, PhotoPreviewActivity, VideoActivity and VideoTestActivity use it too.
     */
    public static Camera openCamera(Context context) {
        Camera camera = null;
        try {
            camera = Camera.open(CameraSettings.cameraIndex);
        } catch (Exception e) {
            // Just go on and camera will be null.
        }
        if (null == camera) {
            Toast.makeText(context, R.string.camera_open_error_message, Toast.LENGTH_SHORT).show();
        }
        return camera;
    }

    /**
     * Sets the stored exposure, white balance, scene, effect, zoom and flash where the camera
     * supports them. VideoActivity and VideoTestActivity use it too.
     */
    public static void applySettings(Camera.Parameters params) {
        if (CameraSettings.isExposureSupported()) {
            params.setExposureCompensation(CameraSettings.getExposureValue());
        }
        if (CameraSettings.isWhiteBalanceSupported()) {
            params.setWhiteBalance(CameraSettings.getWhiteBalance());
        }
        if (CameraSettings.isSceneModeSupported()) {
            params.setSceneMode(CameraSettings.getSceneMode());
        }
        if (CameraSettings.isColorEffectSupported()) {
            params.setColorEffect(CameraSettings.getColorEffect());
        }
        if (CameraSettings.isZoomSupported()) {
            params.setZoom(CameraSettings.zoomIndex);
        }
        if (CameraSettings.isFlashSupported()) {
            params.setFlashMode(CameraSettings.getFlashMode());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service goes to the foreground before anything can stop it. As in
        // PhotoCameraActivity, the save folder comes first and the camera after it.
        notificationManager = getSystemService(NotificationManager.class);
        notificationBuilder = startInForeground(this);
        if (!StorageHelper.createSaveFolder()) {
            showToast(R.string.file_path_error_message);
            stopSelf();
            return;
        }
        camera = openCamera(this);
        if (null == camera) {
            stopSelf();
            return;
        }
        overlay = addOverlay(this);
        closeButton = overlay.findViewById(R.id.service_overlay_ib_close);
        closeButton.setOnClickListener(new ActionClickListener(this));
        ((SurfaceView) overlay.findViewById(R.id.service_overlay_sv)).getHolder().addCallback(surfaceCallback);
    }

    /**
     * Removes the overlay, stops the ticks and releases the camera.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        tearDown(this, overlay, timer);
        overlay = null;
        timer = null;
        if (null != camera) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Queued saves still finish.
        if (null != executor) {
            executor.shutdown();
        }
    }

    public final void showToast(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Configures and starts the preview, then the capture loop, as CameraPreviewCallback does for
     * PhotoCameraActivity.
     */
    public final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
            params.setPictureSize(CameraSettings.getPictureHeight(), CameraSettings.getPictureWidth());
            // Capture goes through autofocus only for auto or macro focus.
            autoFocus = false;
            if (CameraSettings.isFocusSupported()) {
                params.setFocusMode(CameraSettings.getFocusMode());
                if (CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)
                        || CameraSettings.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    autoFocus = true;
                }
            }
            applySettings(params);
            if (CameraSettings.isPortrait()) {
                params.setRotation((CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) ? 90 : 270);
            }
            camera.setParameters(params);
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
            }
            camera.startPreview();
            camera.setErrorCallback(errorCallback);
            if (null == timer) {
                timer = new Timer(true);
            }
            if (null == handler) {
                handler = new Handler();
            }
            hasOldFolders = SettingsStore.deleteOldFiles;
            if (hasOldFolders) {
                hasOldFolders = FolderListStore.loadList();
                cleaning = true;
                freeSpaceMb = 1000;
            }
            // The codes -10000, -5000 and 0 stand for 0.1, 0.5 and 1 s. Ticks come every 100 ms,
            // and 5 ms less absorbs their jitter.
            switch (CameraSettings.getDurationMillis()) {
                case -10000:
                    intervalMs = 100;
                    break;
                case -5000:
                    intervalMs = 500;
                    break;
                case 0:
                    intervalMs = 1000;
                    break;
                default:
                    intervalMs = CameraSettings.getDurationMillis();
            }
            intervalMs -= 5;
            long deadline = System.currentTimeMillis() + CameraSettings.getIntervalMillis() + 5000;
            boolean timed = (CameraSettings.getIntervalMillis() != 0);
            // Milliseconds keep names apart at the shorter intervals.
            dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            ImageSaver.recordNextFolder = true;
            serviceRunning = true;
            captureReady = true;
            finishNoticePending = true;
            storageCheckTick = 0;
            executor = Executors.newFixedThreadPool(3);
            lastCaptureTime = 0;
            intervalMillis = System.currentTimeMillis();
            previewWidth = 0;
            previewHeight = 0;
            timer.schedule(new PhotoCameraTask(PhotoCameraService.this, timed, deadline), 500, 100);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    public final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] bytes, Camera unused) {
            // At most three images may wait to be saved at a time.
            if (3 > pendingSaves) {
                camera.stopPreview();
                if (bytes != null) {
                    final String fileName = dateFormat.format(new Date()) + ".jpg";
                    boolean added = false;
                    try {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    ImageSaver.saveImage(bitmap, fileName);
                                    bitmap.recycle();
                                } catch (Exception ignored) {
                                }
                                // A failed save frees its slot too, under the same lock as the rise.
                                synchronized (PhotoCameraService.this) {
                                    --pendingSaves;
                                }
                            }
                        });
                        added = true;
                    } catch (Exception ignored) {
                    }
                    if (added) {
                        synchronized (PhotoCameraService.this) {
                            ++pendingSaves;
                        }
                    }
                }
                // The preview restarts right after queueing, so the next capture does not wait
                // for the JPEG to be written.
                camera.startPreview();
                captureReady = true;
            }
        }
    };

    public final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int code, Camera unused) {
            serviceRunning = false;
        }
    };

    /**
     * Deletes the media of the oldest listed folder with PhotoPreviewActivity.deleteOldestMedia, as
     * PhotoCameraActivity.ClearPhotosTask does.
     */
    @SuppressLint("StaticFieldLeak")
    public class CleanupTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... unused) {
            cleaning = false;
            PhotoPreviewActivity.deleteOldestMedia(getContentResolver());
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                oldestFolder.delete();
            }
            hasOldFolders = FolderListStore.removeFirstEntry();
            cleaning = true;
            freeSpaceMb = 1000;
        }
    }
}
