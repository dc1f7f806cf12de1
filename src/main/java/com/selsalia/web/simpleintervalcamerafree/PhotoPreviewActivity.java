package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.camera.CameraSettings;
import app.camera.DialogActionListener;
import app.camera.DialogDismissListener;
import app.camera.FolderListStore;
import app.camera.ImageSaver;
import app.camera.PhotoPreviewSurfaceCallback;
import app.camera.SettingsStore;
import app.camera.StorageHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

/**
 * Interval capture from preview frames: each requested frame is written raw to a file, and
 * FrameTask later decodes the saved frames into images. savedNames and savedFlags are parallel
 * lists indexed by frame; an empty name marks a frame already stored or dropped.
 */
public class PhotoPreviewActivity extends Activity {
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
    public boolean captureEnabled;
    public boolean running;
    public boolean frameReady;
    public ExecutorService saveExecutor;
    public long intervalMs;
    public long lastCaptureTime;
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
    public int stateFlagA;
    public int stateFlagB;
    public int pendingSaves;
    public ProgressBar progressBar;
    public int progressMax;
    public long lastStopTime;
    public Dialog stopDialog;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SettingsStore.isScreenHideMode()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // The save folder is created before the camera is opened; failure finishes the activity
        // without opening it.
        if (!StorageHelper.createSaveFolder()) {
            Toast.makeText(this, R.string.file_path_error_message, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            camera = PhotoCameraService.openCamera(this);
            if (null == camera) {
                finish();
            } else {
                SurfaceView view = new SurfaceView(this);
                view.getHolder().addCallback(new PhotoPreviewSurfaceCallback(this, view));
                setContentView(view);
            }
        }
    }

    /**
     * Ends the capture session; CameraTask then releases the camera, drains the saved frames and
     * calls releaseResources.
     */
    public final void markStopped() {
        running = false;
        lastStopTime = System.currentTimeMillis();
    }

    /**
     * "Yes" in the stop dialog.
     */
    public final void confirmStop() {
        stopDialog = null;
        markStopped();
    }

    /**
     * Final teardown once the backlog is empty. shutdown lets queued saves and decodes finish.
     */
    public static void releaseResources(PhotoPreviewActivity activity) {
        if (null != activity.timer) {
            activity.timer.cancel();
            activity.timer = null;
        }
        if (null != activity.stopDialog) {
            activity.stopDialog.dismiss();
            activity.stopDialog = null;
        }
        if (null != activity.camera) {
            activity.camera.stopPreview();
            activity.camera.release();
            activity.camera = null;
        }
        if (null != activity.saveExecutor) {
            activity.saveExecutor.shutdown();
        }
        if (null != activity.loadExecutor) {
            activity.loadExecutor.shutdown();
        }
        activity.finish();
    }

    /**
     * Decodes an NV21 frame of width x height (the camera's long side first) with BurstActivity's
     * natives and stores it as an image; rotated frames swap width and height, as in PhotoActivity.
     */
    public static void storeFrame(byte[] data, int width, int height, String name) {
        int[] pixels = new int[width * height];
        Bitmap bitmap;
        if (CameraSettings.isPortrait()) {
            bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.RGB_565);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == CameraSettings.getCameraFacing()) {
                BurstActivity.DecodeV270(pixels, data, width, height);
            } else {
                BurstActivity.DecodeV(pixels, data, width, height);
            }
            bitmap.setPixels(pixels, 0, height, 0, 0, height, width);
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            BurstActivity.Decode(pixels, data, width, height);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        ImageSaver.saveImage(bitmap, name);
        bitmap.recycle();
    }

    /**
     * Writes a preview frame to a file; a failed write is ignored. PhotoPreviewService uses it too.
     */
    public static void writeFrame(File file, byte[] data) {
        try {
            FileOutputStream output = new FileOutputStream(file);
            output.write(data, 0, data.length);
            output.close();
        } catch (IOException e) {
        }
    }

    /**
     * Stores a saved frame file (NV21, as large as the preview) with storeFrame. A file of another
     * size is kept for a later try; the same wrong size twice in a row drops the frame. Returns the
     * size to expect next time, -1 once the frame is stored or dropped and its file deleted.
     * PhotoPreviewService uses it too.
     */
    public static long loadFrame(File file, String name, long expectedSize) {
        int width = CameraSettings.getPreviewHeight();
        int height = CameraSettings.getPreviewWidth();
        long available = file.length();
        if (available == width * height * 3 / 2) {
            byte[] data = new byte[(int) available];
            try {
                DataInputStream input = new DataInputStream(new FileInputStream(file));
                input.readFully(data);
                input.close();
                storeFrame(data, width, height, name);
            } catch (Exception e) {
            }
        } else if (expectedSize != available) {
            return available;
        }
        file.delete();
        return -1;
    }

    /**
     * Deletes the media-store images of the oldest listed folder. PhotoPreviewService and
     * PhotoCameraService use it too.
     */
    public static void deleteOldestMedia(ContentResolver resolver) {
        boolean q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                q ? "(relative_path = ?)" : "(_data LIKE ?)",
                new String[]{q ? FolderListStore.firstPath() : FolderListStore.firstPath() + "%"}, null);
        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        while (cursor.moveToNext()) {
            resolver.delete(ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idIndex)), null, null);
        }
        cursor.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the activity; while capturing it pauses and asks for confirmation.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (running) {
                captureEnabled = false;
                stopDialog = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.check)
                        .setMessage(R.string.stop_check_message)
                        .setPositiveButton(R.string.yes, new DialogActionListener(this))
                        .setNegativeButton(R.string.no, new DialogDismissListener(this))
                        .create();
                stopDialog.show();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends the capture; the saved frames are still drained.
        if (null != stopDialog) {
            stopDialog.dismiss();
            stopDialog = null;
        }
        markStopped();
    }

    /**
     * Hands a requested frame to saveExecutor and allows the next request.
     */
    public final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (null != data) {
                try {
                    synchronized (PhotoPreviewActivity.this) {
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
            markStopped();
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
            writeFrame(new File(outputDir, fileName), data);
            data = null;
            // Two savers run at once; the lists grow and the count rises together.
            synchronized (PhotoPreviewActivity.this) {
                savedNames.add(fileName);
                savedFlags.add(true);
                savedCount++;
                pendingSaves--;
            }
        }
    }

    /**
     * Loads one saved frame with loadFrame; an unfinished frame is tried again later.
     */
    public class FrameTask implements Runnable {
        public final int frameIndex;

        public FrameTask(int frameIndex) {
            this.frameIndex = frameIndex;
            synchronized (PhotoPreviewActivity.this) {
                pendingLoads++;
                savedFlags.set(frameIndex, false);
            }
        }

        @Override
        public void run() {
            String name = savedNames.get(frameIndex);
            long size = loadFrame(new File(outputDir, name), name, expectedSize);
            expectedSize = size;
            synchronized (PhotoPreviewActivity.this) {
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
            deleteOldestMedia(getContentResolver());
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
