/*
 * Opens the camera chosen by CameraSettings.cameraIndex, shows it on a SurfaceView, takes one
 * picture and then releases the camera. PhotoSurfaceCallback2 receives the surface events. When
 * capturing is set, either previewCallback turns one raw preview frame into a bitmap through the
 * native decoders, or pictureCallback decodes a JPEG from the camera; both save through ImageSaver
 * under a date-stamped name. Progress is shared through CameraSettings.captureState: a finished
 * capture moves 3 to 4, pausing sets 9 unless the state is 5, and onDestroy resolves 5. The
 * activity finishes on every pause and on camera errors.
 */
package com.selsalia.web.simpleintervalcamerafree;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import app.camera.CameraSettings;
import app.camera.ImageSaver;
import app.camera.PhotoSurfaceCallback2;
import app.camera.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class PhotoActivity extends Activity {
    public static final int defaultState = 0;

    static {
        // Supplies Decode, DecodeV and DecodeV270 declared below; it loads when the class is first
        // initialized.
        System.loadLibrary("native-lib");
    }

    public boolean autoFocus;
    public boolean backPressed;

    public Camera camera;
    public Handler handler;
    public Timer timer;
    public long startTime;

    public SimpleDateFormat dateFormat;

    public boolean capturing;

    /**
     * Static so the callbacks can pass their outer activity; the null check makes a second call do
     * nothing.
     */
    public static void releaseCamera(PhotoActivity activity) {
        if (null != activity.camera) {
            activity.camera.stopPreview();
            activity.camera.release();
            activity.camera = null;
        }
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

        if (null == camera) {
            try {
                camera = Camera.open(CameraSettings.cameraIndex);
            } catch (Exception e) {
                // Just go on and camera will be null.
            }
            // Without a camera the activity ends at once, and no surface or callback is set up.
            if (null == camera) {
                Toast.makeText(this, R.string.camera_open_error_message, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                SurfaceView view = new SurfaceView(this);
                view.getHolder().addCallback(new PhotoSurfaceCallback2(this, view));
                setContentView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A captureState of 5 is left untouched by onPause and is resolved here: 7 if back was
        // pressed, otherwise 0.
        if (5 == CameraSettings.captureState) {
            CameraSettings.captureState = (backPressed) ? 7 : 0;
        }
        cancelTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any state other than 5 becomes 9 on pause, for example an unfinished 3; state 5 is left
        // for onDestroy.
        if (5 != CameraSettings.captureState) {
            CameraSettings.captureState = 9;
        }

        if (null != camera) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        cancelTimer();
        // Finishing on every pause means this instance never resumes.
        finish();
    }

    public final void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back is recorded for onDestroy rather than handled; returning false without super
            // keeps the activity from closing here.
            backPressed = true;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each native call fills out from in, given w and h; the callers pass preview height first,
     * then width.
     */
    public static native void Decode(int[] out, byte[] in, int w, int h);

    public static native void DecodeV(int[] out, byte[] in, int w, int h);

    public static native void DecodeV270(int[] out, byte[] in, int w, int h);

    public final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // The flag is cleared first, so the callback acts once per request and ignores later
            // frames until capturing is set again.
            if (capturing) {
                capturing = false;

                if (null != bytes) {
                    // Sized height times width, so 640 by 480 gives 307200 ints, which fits either
                    // bitmap orientation below.
                    int[] buf = new int[CameraSettings.getPreviewHeight() * CameraSettings.getPreviewWidth()];
                    try {
                        Bitmap bitmap;
                        // Landscape builds a bitmap previewHeight wide and previewWidth tall using
                        // Decode. Portrait builds one previewWidth wide and previewHeight tall,
                        // using DecodeV270 for the front camera and DecodeV otherwise. In each
                        // branch the setPixels stride equals the bitmap width.
                        if (CameraSettings.isLandscape()) {
                            bitmap = Bitmap.createBitmap(CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth(), Bitmap.Config.RGB_565);
                            Decode(buf, bytes, CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
                            bitmap.setPixels(buf, 0, CameraSettings.getPreviewHeight(), 0, 0, CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
                        } else {
                            bitmap = Bitmap.createBitmap(CameraSettings.getPreviewWidth(), CameraSettings.getPreviewHeight(), Bitmap.Config.RGB_565);
                            if (Camera.CameraInfo.CAMERA_FACING_FRONT == CameraSettings.getCameraFacing()) {
                                DecodeV270(buf, bytes, CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
                            } else {
                                DecodeV(buf, bytes, CameraSettings.getPreviewHeight(), CameraSettings.getPreviewWidth());
                            }
                            bitmap.setPixels(buf, 0, CameraSettings.getPreviewWidth(), 0, 0, CameraSettings.getPreviewWidth(), CameraSettings.getPreviewHeight());
                        }

                        ImageSaver.saveImage(bitmap, dateFormat.format(new Date()) + ".jpg");
                        bitmap.recycle();
                    } catch (Exception e) {
                    }
                }

                // captureState moves from 3 to 4 whether or not the save succeeded.
                if (3 == CameraSettings.captureState) {
                    CameraSettings.captureState = 4;
                }

                // The camera is released after one frame, whether or not a picture was saved.
                releaseCamera(PhotoActivity.this);
            }
        }
    };

    public final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            if (capturing) {
                // Unlike previewCallback, this path stops the preview itself before saving.
                PhotoActivity.this.camera.stopPreview();
                capturing = false;

                if (null != bytes) {
                    try {
                        // The bytes are decoded as a compressed image; a failed decode or save is
                        // swallowed, and the state still advances.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        ImageSaver.saveImage(bitmap, dateFormat.format(new Date()) + ".jpg");
                        bitmap.recycle();
                    } catch (Exception e) {
                    }
                }

                if (3 == CameraSettings.captureState) {
                    CameraSettings.captureState = 4;
                }

                releaseCamera(PhotoActivity.this);
            }
        }
    };

    public final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int code, Camera camera) {
            // Acts only while the camera is still held, so an error after release does nothing.
            if (null != PhotoActivity.this.camera) {
                releaseCamera(PhotoActivity.this);
                finish();
            }
        }
    };
}
