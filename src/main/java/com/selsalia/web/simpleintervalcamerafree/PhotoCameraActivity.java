/*
 * Runs repeated captures on one open camera and saves each picture off the main thread. onCreate
 * makes sure the save folder exists and opens the camera, and CameraPreviewCallback receives the
 * surface events. Each JPEG reaching pictureCallback goes to executor as a SaveBitmapTask, and
 * pendingSaves, guarded by the activity's lock, counts saves still in progress while the preview
 * restarts at once. Back while running asks for confirmation; stopping or a camera error marks the
 * run stopped, and shutdownCapture tears down the timer, dialog, camera and executor before
 * finishing. ClearPhotosTask removes the oldest folder's images from MediaStore and its entry from
 * FolderListStore.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.camera.CameraPreviewCallback;
import app.camera.CameraSettings;
import app.camera.DialogActionListener;
import app.camera.DialogDismissListener;
import app.camera.FolderListStore;
import app.camera.ImageSaver;
import app.camera.SettingsStore;
import app.camera.StorageHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class PhotoCameraActivity extends Activity {
    public static final int defaultState = 0;

    public Camera camera;

    public SimpleDateFormat dateFormat;

    public boolean autoFocus;
    /**
     * Cleared by markStopped; back opens the stop dialog only while this is true.
     */
    public boolean running;
    /**
     * Set after pictureCallback restarts the preview.
     */
    public boolean previewReady;
    /**
     * Turned off when the stop dialog opens.
     */
    public boolean captureEnabled;
    public boolean hasOldFolders;
    public File oldestFolder;

    public Dialog confirmDialog;
    /**
     * Wall-clock milliseconds of the last markStopped call.
     */
    public long stoppedTime;
    public int captureCount;
    public int maxCaptures;
    public long lastCaptureTime;
    public int storageCheckTick;
    public int freeSpaceMb;

    public Handler handler;
    public Timer timer;

    public boolean cleanupDone;

    /**
     * Saves queued but not yet finished; changed only inside blocks synchronized on this activity.
     */
    public int pendingSaves;

    /**
     * Runs the SaveBitmapTask jobs; once releaseCamera shuts it down, execute throws, so new
     * pictures are no longer queued.
     */
    public ExecutorService executor;

    public final void releaseCamera() {
        if (null != camera) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        // After shutdown the executor still runs tasks already queued, so pending saves can finish
        // after the camera is gone.
        if (null != executor) {
            executor.shutdown();
        }
    }

    public final void markStopped() {
        running = false;
        stoppedTime = System.currentTimeMillis();
    }

    /**
     * Cancels the timer, closes the dialog, releases camera and executor, then finishes; the null
     * checks let a repeated call pass through without error.
     */
    public static void shutdownCapture(PhotoCameraActivity activity) {
        if (null != activity.timer) {
            activity.timer.cancel();
            activity.timer = null;
        }

        if (null != activity.confirmDialog) {
            activity.confirmDialog.dismiss();
            activity.confirmDialog = null;
        }

        activity.releaseCamera();
        activity.finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SettingsStore.isScreenHideMode()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        // The save folder is checked before the camera opens, so a storage failure never leaves
        // the camera held.
        if (!StorageHelper.createSaveFolder()) {
            Toast.makeText(this, R.string.file_path_error_message, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (null == camera) {
                try {
                    camera = Camera.open(CameraSettings.cameraIndex);
                } catch (Exception e) {
                    // Just go on and camera will be null.
                }
                if (null == camera) {
                    Toast.makeText(this, R.string.camera_open_error_message, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    SurfaceView view = new SurfaceView(this);
                    view.getHolder().addCallback(new CameraPreviewCallback(PhotoCameraActivity.this, view));
                    setContentView(view);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back while stopped does nothing at all. While running, it only opens a confirmation
            // that cannot be cancelled and needs yes or no.
            if (running) {
                captureEnabled = false;
                // captureEnabled and captureState are reset before the dialog is shown, so the
                // buttons start from a known state.
                CameraSettings.captureState = 0;

                confirmDialog = new AlertDialog.Builder(PhotoCameraActivity.this)
                        .setCancelable(false)
                        .setTitle(R.string.check)
                        .setMessage(R.string.stop_check_message)
                        .setPositiveButton(R.string.yes, new DialogActionListener(PhotoCameraActivity.this))
                        .setNegativeButton(R.string.no, new DialogDismissListener(this))
                        .create();
                confirmDialog.show();
            }

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The dialog is dismissed on stop so it does not outlive the visible window; the camera is
        // not released here.
        if (null != confirmDialog) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        markStopped();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            // At most three images may wait to be saved at a time.
            if (3 > pendingSaves) {
                // The preview is stopped while the picture is queued and restarted right after,
                // without waiting for the save. With three saves already pending, the whole block
                // is skipped: the picture is dropped and the preview is not restarted here.
                PhotoCameraActivity.this.camera.stopPreview();

                if (bytes != null) {
                    boolean added = false;
                    try {
                        // The file name is stamped when the picture arrives, not when the save
                        // finishes.
                        executor.execute(new SaveBitmapTask(bytes, dateFormat.format(new Date()) + ".jpg"));
                        added = true;
                    } catch (Exception ignored) {
                    }

                    // The count rises only if the executor accepted the task, since a shut-down
                    // executor throws. The executor thread lowers it under the same lock.
                    if (added) {
                        synchronized (PhotoCameraActivity.this) {
                            ++pendingSaves;
                        }
                    }
                }

                PhotoCameraActivity.this.camera.startPreview();
                previewReady = true;
            }
        }
    };

    public class SaveBitmapTask implements Runnable {
        public byte[] data;
        public final String fileName;

        public SaveBitmapTask(byte[] data, String fileName) {
            this.data = data;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Drops the reference to the raw JPEG bytes as soon as the bitmap exists, so they
                // can be collected while the bitmap is written.
                data = null;
                ImageSaver.saveImage(bitmap, fileName);
                bitmap.recycle();
            } catch (Exception ignored) {
            }
            // Cleared again for the failure path, where the first assignment may not have run.
            data = null;

            // The count always falls, even after a failed save, so failures do not use up the
            // limit of three.
            synchronized (PhotoCameraActivity.this) {
                --pendingSaves;
            }
        }
    }

    public final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int code, Camera camera) {
            // This marks the run stopped instead of finishing; a second error after release does
            // nothing.
            if (null != PhotoCameraActivity.this.camera) {
                releaseCamera();
                markStopped();
            }
        }
    };

    @SuppressLint("StaticFieldLeak")
    public class ClearPhotosTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... unused) {
            // cleanupDone stays false while the delete runs and becomes true only in onPostExecute.
            cleanupDone = false;

            ContentResolver resolver = getContentResolver();

            String condition;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                condition = "(relative_path = ?)";
            } else {
                condition = "(_data LIKE ?)";
            }

            final String projection[] = {MediaStore.Images.Media._ID};

            // Targets FolderListStore.firstPath(), matched exactly against relative_path from Q
            // and as a _data prefix before it.
            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    condition,
                    new String[]{FolderListStore.firstPath() + ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? "%" : "")},
                    null
            );

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(columnIndex);
                // Rows are removed one at a time by _ID, and the cursor is closed after the loop.
                resolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
            }
            cursor.close();

            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // oldestFolder must be set before this task runs; before Q the folder is deleted
                // after its rows are gone.
                oldestFolder.delete();
            }

            // hasOldFolders takes the result of removing the first entry.
            hasOldFolders = FolderListStore.removeFirstEntry();
            cleanupDone = true;
            freeSpaceMb = 1000;
        }
    }
}
