/*
 * Records video from an on-screen camera preview and stops it by itself. onCreate opens the camera
 * and hands a SurfaceView to surfaceCallback, which configures the camera, sizes the view, starts
 * preview and recording through VideoService.record, and schedules a daemon timer. The timer posts
 * tick to the main-thread handler once a second; tick reads deadline, timed, startTime and
 * tickCount, which surfaceCallback set. Any stop condition, and also onPause, runs the same
 * teardown: cancelTimer, then releaseResources, then finish.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.camera.AdCounter;
import app.camera.CameraSettings;
import app.camera.DialogActionListener;
import app.camera.DismissClickListener;
import app.camera.SettingsStore;
import app.camera.StorageUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * On-screen video recording. Recording stops at the total-time deadline, when the video usage
 * runs out, below 200 MB free, or from the stop dialog.
 */
public class VideoActivity extends Activity {
    public Camera camera;
    public MediaRecorder recorder;
    public SurfaceView previewView;
    public Timer timer;
    public Handler handler;
    public boolean timed;
    public long deadline;
    // Time of the last usage check.
    public long startTime;
    // Ten-tick counter for the free-space check.
    public int tickCount;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SettingsStore.isScreenHideMode()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // When no camera opens, the activity finishes before the surface callback is registered,
        // so surfaceCreated never runs with a null camera.
        camera = PhotoCameraService.openCamera(this);
        if (null == camera) {
            finish();
            return;
        }
        previewView = new SurfaceView(this);
        previewView.getHolder().addCallback(surfaceCallback);
        setContentView(previewView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only asks whether to stop.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.check)
                    .setMessage(R.string.stop_check_message)
                    .setPositiveButton(R.string.yes, new DialogActionListener(this))
                    .setNegativeButton(R.string.no, DismissClickListener.INSTANCE)
                    .show();
            // Skipping super keeps Back from its default handling, so only the Yes listener can
            // end the recording.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving the screen ends the recording.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The timer is cancelled before the release so no further ticks are scheduled once
        // recorder and camera are gone.
        cancelTimer();
        releaseResources();
        finish();
    }

    public void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public void releaseResources() {
        // VideoService.release stops and frees the recorder before the camera and skips either one
        // when it is null.
        VideoService.release(recorder, camera);
        recorder = null;
        camera = null;
    }

    /**
     * Configures the camera as VideoServiceSurfaceCallback does, fits the surface as
     * CameraPreviewCallback does, then starts recording and the ticks.
     */
    public final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Camera.Parameters params = camera.getParameters();
            // The preview height goes in as the width argument and the preview width as the
            // height; the layout fit below uses the same swap.
            params.setPreviewSize(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
            if (CameraSettings.isFocusSupported()) {
                params.setFocusMode(CameraSettings.getFocusMode());
            }
            PhotoCameraService.applySettings(params);
            if (CameraSettings.isStabilizerSupported()) {
                params.setVideoStabilization(CameraSettings.isStabilizerOn());
            }
            if (CameraSettings.isPortrait()) {
                // Back camera gets 90 degrees, any other facing 270.
                params.setRotation(CameraSettings.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);
            }
            // Screen-hide mode collapses the surface to 0 by 0; otherwise the preview fits the view.
            ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
            if (SettingsStore.isScreenHideMode()) {
                layoutParams.width = 0;
                layoutParams.height = 0;
            } else {
                // Example: a 1080 x 1800 view with preview width 1920 and height 1080 gives
                // min(1080/1080, 1800/1920) = 0.9375, so the surface becomes 1012 x 1800 and keeps
                // the preview's proportions.
                float ratio = Math.min((float) previewView.getWidth() / CameraSettings.getPreviewHeight(), (float) previewView.getHeight() / CameraSettings.getPreviewWidth());
                layoutParams.width = (int) (CameraSettings.getPreviewHeight() * ratio);
                layoutParams.height = (int) (CameraSettings.getPreviewWidth() * ratio);
            }
            previewView.setLayoutParams(layoutParams);
            // Parameters are applied only after every setting above is staged, and before the
            // preview display is attached and started.
            camera.setParameters(params);
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
            }
            camera.startPreview();
            // record returns null when the recorder does not start; releaseResources later passes
            // that null on, and VideoService.release skips it.
            recorder = VideoService.record(VideoActivity.this, camera, holder.getSurface());
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Timer(true) runs on a daemon thread; cancelTimer nulls it, so a later call here
            // builds a fresh timer instead of reusing a cancelled one.
            if (null == timer) {
                timer = new Timer(true);
            }
            if (null == handler) {
                handler = new Handler();
            }
            // Example: an interval of 60000 ms stops on the first tick more than 65 s after this
            // line; an interval of 0 clears timed, so the deadline is ignored.
            deadline = System.currentTimeMillis() + CameraSettings.getIntervalMillis() + 5000;
            timed = CameraSettings.getIntervalMillis() != 0;
            // The first usage check comes after about 5 s, then one every 60 s.
            startTime = System.currentTimeMillis() - 55000;
            // With ticks at 0.5 s, 1.5 s and so on, the first usage check lands on the tick at 5.5
            // s.
            tickCount = 0;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run is on the timer thread; posting moves tick to the thread that
                    // created the handler, so teardown runs on the main thread.
                    handler.post(tick);
                }
            }, 500, 1000);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * One tick on the main thread: stops at the deadline, below 200 MB (every tenth tick) and when
     * the video usage runs out (once a minute).
     */
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // The deadline is passed only when it is strictly earlier than now.
            boolean stop = timed && deadline < now;
            // tickCount cycles 1 through 9 then 0, so free space is read on every tenth tick,
            // about every 10 s.
            tickCount = (tickCount + 1) % 10;
            // The && short-circuits, so freeSpaceQuotient is not called on the other nine ticks.
            if (0 == tickCount && 200 > StorageUtil.freeSpaceQuotient(1024, 1024)) {
                stop = true;
            }
            if (60000 < now - startTime) {
                // startTime is reset before consumeAdVideoTime, so the next check comes 60 s later
                // whatever it returns.
                startTime = now;
                if (AdCounter.consumeAdVideoTime()) {
                    stop = true;
                }
            }
            if (stop) {
                cancelTimer();
                releaseResources();
                finish();
            }
        }
    };
}
