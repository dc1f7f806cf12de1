package com.selsalia.web.simpleintervalcamerafree;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import app.camera.CameraSettings;
import app.camera.FolderListStore;
import app.camera.ServiceClickListener;
import app.camera.VideoServiceSurfaceCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

/**
 * Background video recording. VideoServiceSurfaceCallback starts it and CameraTask kind 4 runs
 * the ticks.
 */
public class VideoService extends Service {
    // Running flag; clearing it is the stop signal.
    public static boolean isRunning;

    public Camera camera;
    public MediaRecorder recorder;
    public SurfaceView previewView;
    public View overlay;
    public Timer timer;
    public Handler handler;
    // Time of the last usage check.
    public long startTime;
    // Ten-tick counter for the free-space check.
    public int storageCheckTick;

    public final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int code, Camera unused) {
            isRunning = false;
        }
    };

    /**
     * Records from the camera into a new yyyyMMddHHmmss.mp4 in the app's movies folder, configured
     * as VideoClickListener does, and appends the file to the video list. Returns null when the
     * recorder does not start. VideoActivity records through it too.
     */
    @SuppressLint("SimpleDateFormat")
    public static MediaRecorder record(Context context, Camera camera, Surface surface) {
        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), name + ".mp4");
        MediaRecorder recorder = new MediaRecorder();
        try {
            // The camera is unlocked before setCamera; sources come before the output format,
            // encoders after it, and prepare before start.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setOutputFile(file.toString());
            recorder.setVideoEncodingBitRate(CameraSettings.getVideoBitRate());
            recorder.setVideoFrameRate(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH).videoFrameRate);
            recorder.setVideoSize(CameraSettings.getVideoHeight(), CameraSettings.getVideoWidth());
            recorder.setPreviewDisplay(surface);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            return null;
        }
        // One entry is appended as ImageSaver.recordSavedPath does for the photo list.
        SharedPreferences prefs = FolderListStore.prefs[1];
        int size = prefs.getInt("KEY_LIST_SIZE", 0);
        prefs.edit()
                .putString("KEY_LIST_PATH" + size, file.toString())
                .putString("KEY_LIST_NAME" + size, name)
                .putInt("KEY_LIST_SIZE", size + 1)
                .apply();
        return recorder;
    }

    /**
     * Stops and releases the recorder, then the camera. stop() throws when nothing was recorded.
     * VideoActivity releases through it too.
     */
    public static void release(MediaRecorder recorder, Camera camera) {
        if (null != recorder) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
            recorder.release();
        }
        if (null != camera) {
            camera.stopPreview();
            camera.release();
        }
    }

    /**
     * Records on the overlay's preview; VideoServiceSurfaceCallback calls it once the preview runs.
     */
    public static void startRecording(VideoService service) {
        service.recorder = record(service, service.camera, service.previewView.getHolder().getSurface());
    }

    /**
     * CameraTask calls it on every tick once isRunning is clear, before stopSelf.
     */
    public void releaseResources() {
        release(recorder, camera);
        recorder = null;
        camera = null;
    }

    public final void showToast(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service goes to the foreground before anything can stop it.
        PhotoCameraService.startInForeground(this);
        camera = PhotoCameraService.openCamera(this);
        if (null == camera) {
            stopSelf();
            return;
        }
        overlay = PhotoCameraService.addOverlay(this);
        overlay.findViewById(R.id.service_overlay_ib_close).setOnClickListener(new ServiceClickListener(this));
        previewView = overlay.findViewById(R.id.service_overlay_sv);
        previewView.getHolder().addCallback(new VideoServiceSurfaceCallback(this));
    }

    /**
     * Removes the overlay, stops the ticks and releases recorder and camera.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PhotoCameraService.tearDown(this, overlay, timer);
        overlay = null;
        timer = null;
        releaseResources();
    }
}
