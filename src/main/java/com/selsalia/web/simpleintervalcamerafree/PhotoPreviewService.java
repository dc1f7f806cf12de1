package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import app.camera.ActionClickListener;
import app.camera.FolderListStore;
import app.camera.PhotoPreviewServiceSurfaceCallback;
import app.camera.StorageHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

/**
 * Background interval capture from preview frames: a foreground service with a notification and
 * an overlay window holding the preview and a close button. Frames are saved and decoded as in
 * PhotoPreviewActivity.
 */
public class PhotoPreviewService extends Service {
    /**
     * Running flag; clearing it asks the capture to stop.
     */
    public static boolean serviceRunning;
    public Camera camera;
    public boolean autoFocus;
    public Timer timer;
    public Handler handler;
    public boolean hasOldFolders;
    public boolean cleanupDone;
    public int freeSpaceMb;
    public File oldestFolder;
    public File outputDir;
    public SimpleDateFormat nameFormat;
    public boolean frameReady;
    public boolean stopNoticePending;
    public ExecutorService saveExecutor;
    public long intervalMs;
    public long lastCaptureTime;
    /**
     * Time the backlog was first seen empty after the stop, 0 until then.
     */
    public long backlogEmptySince;
    public int storageCheckTick;
    public List<String> savedNames;
    public List<Boolean> savedFlags;
    public int savedCount;
    public int loadedCount;
    public int pendingLoads;
    public long expectedSize;
    /**
     * Index where the next load scan starts.
     */
    public int nextLoadIndex;
    public ExecutorService loadExecutor;
    public long startedAt;
    public int pendingTick;
    public int lastTick;
    public int pendingSaves;
    public View overlay;
    public View closeButton;
    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Goes to the foreground, opens the camera and shows the overlay at the position chosen on the
     * start screen; its surface callback starts the capture.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = getSystemService(NotificationManager.class);
        notificationBuilder = PhotoCameraService.startInForeground(this);
        if (!StorageHelper.createSaveFolder()) {
            showToast(R.string.file_path_error_message);
            stopSelf();
            return;
        }
        camera = PhotoCameraService.openCamera(this);
        if (null == camera) {
            stopSelf();
            return;
        }
        overlay = PhotoCameraService.addOverlay(this);
        closeButton = overlay.findViewById(R.id.service_overlay_ib_close);
        closeButton.setOnClickListener(new ActionClickListener(this));
        ((SurfaceView) overlay.findViewById(R.id.service_overlay_sv)).getHolder()
                .addCallback(new PhotoPreviewServiceSurfaceCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PhotoCameraService.tearDown(this, overlay, timer);
        overlay = null;
        timer = null;
        if (null != camera) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (null != saveExecutor) {
            saveExecutor.shutdown();
        }
        if (null != loadExecutor) {
            loadExecutor.shutdown();
        }
    }

    public final void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands a requested frame to saveExecutor and allows the next request.
     */
    public final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (null != data) {
                try {
                    synchronized (PhotoPreviewService.this) {
                        saveExecutor.execute(new FrameSaver(data, nameFormat.format(new Date()) + ".jpg"));
                        pendingSaves++;
                    }
                } catch (Exception e) {
                }
            }
            frameReady = true;
        }
    };

    public final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            serviceRunning = false;
        }
    };

    // Writes a preview frame to a file in the background.
    public class FrameSaver implements Runnable {
        public byte[] data;
        public final String fileName;

        public FrameSaver(byte[] data, String name) {
            this.data = data;
            this.fileName = name;
        }

        @Override
        public void run() {
            PhotoPreviewActivity.writeFrame(new File(outputDir, fileName), data);
            data = null;
            // Two savers run at once; the lists grow and the count rises together.
            synchronized (PhotoPreviewService.this) {
                savedNames.add(fileName);
                savedFlags.add(true);
                savedCount++;
                pendingSaves--;
            }
        }
    }

    /**
     * Loads one saved frame with PhotoPreviewActivity.loadFrame; an unfinished frame is tried
     * again later.
     */
    public class FrameTask implements Runnable {
        public final int frameIndex;

        public FrameTask(int frameIndex) {
            this.frameIndex = frameIndex;
            synchronized (PhotoPreviewService.this) {
                pendingLoads++;
                savedFlags.set(frameIndex, false);
            }
        }

        @Override
        public void run() {
            String name = savedNames.get(frameIndex);
            long size = PhotoPreviewActivity.loadFrame(new File(outputDir, name), name, expectedSize);
            expectedSize = size;
            synchronized (PhotoPreviewService.this) {
                if (-1 == size) {
                    savedNames.set(frameIndex, "");
                    loadedCount++;
                }
                // Marked ready again so an unfinished frame is picked up on a later tick.
                savedFlags.set(frameIndex, true);
                pendingLoads--;
            }
        }
    }

    /**
     * Deletes the media-store images of the oldest listed folder in the background, then drops
     * that entry from FolderListStore.
     */
    @SuppressLint("StaticFieldLeak")
    public class CleanupTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            cleanupDone = false;
            PhotoPreviewActivity.deleteOldestMedia(getContentResolver());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Before Android 10 the folder itself is also deleted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                oldestFolder.delete();
            }
            hasOldFolders = FolderListStore.removeFirstEntry();
            cleanupDone = true;
            freeSpaceMb = 1000;
        }
    }
}
