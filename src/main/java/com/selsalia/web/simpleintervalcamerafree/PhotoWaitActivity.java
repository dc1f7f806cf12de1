/*
 * Waiting screen for interval shooting: onCreate prepares the save folder, resets the shared
 * capture state and schedules a WaitTimerTask once a second, while checkStorage measures free
 * space and, when it runs low, deletes the images of the oldest listed folder in a background
 * task. The back key asks for confirmation through a dialog whose listeners are given this
 * activity, with pendingDialogAction set beforehand. The timer runs until stopTimer, which low
 * storage, a pause outside capture, a failed folder setup or destruction triggers.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.camera.CameraSettings;
import app.camera.DialogActionListener;
import app.camera.DialogDismissListener;
import app.camera.FolderListStore;
import app.camera.ImageSaver;
import app.camera.SettingsStore;
import app.camera.StorageHelper;
import app.camera.StorageUtil;
import app.camera.WaitTimerTask;

import java.io.File;
import java.util.Timer;

/**
 * 撮影待機画面のActivity
 *
 */
public class PhotoWaitActivity extends Activity {

    public static final int DEFAULT_STATE = 0;

    // 状態変数
    public int tickCount;
    public long baseTime;
    public long startTime;
    public long pauseTime;
    public int captureCount;
    public boolean running;
    /**
     * Free space as last measured by checkStorage; cleanup starts below 1000 and the timer stops
     * below 200.
     */
    public int freeMb;
    /**
     * Counts checkStorage calls from 0 to 9; the measurement runs when it wraps to 0.
     */
    public int tick;
    /**
     * True while FolderListStore still lists folders whose images can be deleted.
     */
    public boolean hasOldFolders;
    public boolean cleanupDone;
    // 色々
    public File oldestFolder;
    public Timer timer;
    public Handler uiHandler;
    // ユーザーへの確認で使用
    public Dialog dialog;
    /**
     * Action id set by showDialog before the dialog is built; the back-key dialog uses 2.
     */
    public int pendingDialogAction;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Low profile and hidden navigation apply only in screen-hide mode.
		if (SettingsStore.isScreenHideMode()) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		if (StorageHelper.createSaveFolder()) {
			// メンバ変数を初期化し、タイマーを開始する
			if (null == this.timer) {
				// A daemon timer, created only when none exists.
				this.timer = new Timer(true);
			}
			if (null == this.uiHandler) {
				this.uiHandler = new Handler();
			}
			// With old-file deletion on, the folder list is loaded and cleanup is allowed from the
			// first low-space check.
			if (SettingsStore.deleteOldFiles) {
				hasOldFolders = FolderListStore.loadList();
				cleanupDone = true;
				freeMb = 1000;
			}
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Values handed to WaitTimerTask: a 10000 ms duration and 60000 ms interval give a
			// waitTime of 9900 and a threshold 65000 ms after now; notifyNext is false only for a
			// zero interval.
			long waitTime = CameraSettings.getDurationMillis() - 100;
			long timeoutThreshold = System.currentTimeMillis() + CameraSettings.getIntervalMillis() + 5000;
			boolean notifyNext = (0 != CameraSettings.getIntervalMillis());
			ImageSaver.recordNextFolder = true;
			// baseTime lies one duration before now; startTime below lies 3000 ms before now.
			baseTime = System.currentTimeMillis() - CameraSettings.getDurationMillis();
			running = true;
			tick = 0;
			CameraSettings.captureState = 0;
			startTime = System.currentTimeMillis() - 3000;
			captureCount = 0;
			tickCount = 0;
			// First run after 100 ms, then every 1000 ms.
			this.timer.schedule(new WaitTimerTask(this, notifyNext, timeoutThreshold, waitTime), 100, 1000);
		} else {
			Toast.makeText(this, R.string.file_path_error_message, Toast.LENGTH_SHORT).show();    //フォルダ生成失敗
			stopTimer();
			finish();
		}
	}

    public final boolean checkStorage() {
        // Starting from 0, the 10th, 20th and later multiples of ten calls measure; all other
        // calls return true at once.
        tick = (tick + 1) % 10;
        if (tick == 0) {
            // 空き容量を確認する
            freeMb = 0;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // If storage isn't mounted freeMb stays 0, which stops the timer below unless a
                // cleanup starts.
                freeMb = (int) StorageUtil.freeSpaceQuotient(1024, 1024);
            }
            // メディアファイルの削除
            boolean flag = false;
            if (this.hasOldFolders) {
                // cleanupDone is cleared while a cleanup runs and set again when it finishes, so only
                // one cleanup is started at a time.
                if (this.cleanupDone && 1000 > freeMb) {
                    flag = true;
                    // Remembered so onPostExecute can delete the folder itself once its images are
                    // gone.
                    oldestFolder = new File(FolderListStore.firstPath());
                    MediaCleanupTask task = new MediaCleanupTask();
                    task.execute();
                }
            }
            // 停止
            if (false == flag && 200 > freeMb) {
                stopTimer();
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes every image under the oldest listed folder from the MediaStore. From Android Q the
     * relative path must match exactly; before Q the file path is matched as a prefix with LIKE.
     */
    @SuppressLint("StaticFieldLeak")
    private class MediaCleanupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Cleared on the background thread when the task begins, not when checkStorage starts
            // it.
            PhotoWaitActivity.this.cleanupDone = false;
            ContentResolver contentResolver = getContentResolver();
            String selection =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "(" + MediaStore.Images.Media.RELATIVE_PATH + " = ?)" : "(" + MediaStore.Images.Media.DATA + " LIKE ?)";
            String[] selectionArgs;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                selectionArgs = new String[]{FolderListStore.firstPath()};
            } else {
				// Before Q the stored path plus '%' matches every file whose path starts with it.
				selectionArgs = new String[]{FolderListStore.firstPath() + '%'};
            }
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, selection, selectionArgs, null);
            int columnId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(columnId);
                Uri targetUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                // Each matching image is removed through its own content URI.
                contentResolver.delete(targetUri, null, null);
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // File.delete removes a directory only when it is empty.
                PhotoWaitActivity.this.oldestFolder.delete();
            }
            // hasOldFolders takes the result of removeFirstEntry, and freeMb is reset to 1000.
            PhotoWaitActivity.this.hasOldFolders = FolderListStore.removeFirstEntry();
            PhotoWaitActivity.this.cleanupDone = true;
            PhotoWaitActivity.this.freeMb = 1000;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a running screen outside capture shows the dialog; running is cleared first so
            // repeated presses don't open more dialogs.
            if (this.running && 0 == CameraSettings.captureState) {
                this.running = false;
                showDialog(
                        2, R.string.check, R.string.stop_check_message, R.string.yes, R.string.no);
            }
            // The back key never reaches super.onKeyDown, so it doesn't close the screen by
            // itself.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // When captureState is 1, the pause time is recorded and the timer keeps running; otherwise
        // the timer stops and the screen closes.
        if (1 == CameraSettings.captureState) {
            this.pauseTime = System.currentTimeMillis();
        } else {
            stopTimer();
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed and cleared so no dialog stays attached to the stopped window.
        if (null != this.dialog) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    public void showDialog(int actionId, int titleStringId, int messageStringId, int leftStringId, int rightStringId) {
        this.pendingDialogAction = actionId;
        // Not cancelable, so only a button closes it; the left button goes to DialogActionListener
        // and the right to DialogDismissListener.
        this.dialog = (new AlertDialog.Builder(this)).setCancelable(false).setTitle(titleStringId).setMessage(
                messageStringId).setPositiveButton(leftStringId, new DialogActionListener(this)).setNegativeButton(rightStringId,
                new DialogDismissListener(this)).create();
        this.dialog.show();
    }

    public final void stopTimer() {
        // Once the timer is null, repeated calls do nothing, and onCreate creates a new timer only
        // when it is null.
        if (null != this.timer) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		stopTimer();
        // Clears the flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
