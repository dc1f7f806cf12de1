// Stands in for the camera device behind android.hardware.Camera (the camera HAL): two cameras with
// full parameter lists, NV21 preview frames, real JPEG pictures and auto focus.
package devicestubs;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Parameters live as the flattened string a device keeps: getParameters hands out a fresh copy,
 * setParameters stores what the app set. Preview frames come about every 30 ms of real time while
 * the preview runs and a callback is set, each posted on the main looper.
 */
@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class FakeCamera extends ShadowCamera {
    /** Cameras opened and not yet released; Devices.install stops them between tests. */
    private static final List<FakeCamera> open = new ArrayList<>();

    @RealObject private Camera realCamera;
    private String settings;
    private Camera.PreviewCallback callback;
    private boolean oneShot;
    private boolean framePosted;
    private int frameCount;
    private Timer frameTimer;

    @Implementation
    protected static Camera open(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(cameraId);
        FakeCamera shadow = Shadow.extract(camera);
        shadow.settings = defaults(camera, info.facing == Camera.CameraInfo.CAMERA_FACING_BACK);
        open.add(shadow);
        return camera;
    }

    /** What the camera can do and starts with: back camera fuller than front. */
    private static String defaults(Camera camera, boolean back) {
        Camera.Parameters p = newParameters(camera);
        p.set("preview-size", back ? "640x480" : "320x240");
        p.set("preview-size-values", back ? "640x480,320x240" : "320x240");
        p.set("picture-size", back ? "1280x960" : "640x480");
        p.set("picture-size-values", back ? "1280x960,640x480" : "640x480");
        p.set("video-size", back ? "640x480" : "320x240");
        p.set("video-size-values", back ? "640x480,320x240" : "320x240");
        p.set("preferred-preview-size-for-video", back ? "640x480" : "320x240");
        p.set("preview-format", "yuv420sp");
        p.set("preview-format-values", "yuv420sp");
        p.set("picture-format", "jpeg");
        p.set("picture-format-values", "jpeg");
        p.set("jpeg-quality", "90");
        p.set("preview-frame-rate", "30");
        p.set("preview-frame-rate-values", "15,30");
        p.set("preview-fps-range", "15000,30000");
        p.set("preview-fps-range-values", "(15000,30000)");
        p.set("focus-mode", back ? "auto" : "fixed");
        p.set("focus-mode-values",
                back ? "auto,infinity,macro,continuous-picture,continuous-video,fixed" : "fixed");
        p.set("whitebalance", "auto");
        p.set("whitebalance-values",
                back ? "auto,incandescent,fluorescent,daylight,cloudy-daylight" : "auto,daylight");
        p.set("scene-mode", "auto");
        p.set("scene-mode-values",
                back ? "auto,action,portrait,landscape,night,sunset,hdr" : "auto,portrait");
        p.set("effect", "none");
        p.set("effect-values", back ? "none,mono,negative,sepia,aqua" : "none,mono");
        p.set("flash-mode", "off");
        p.set("flash-mode-values", back ? "off,auto,on,torch" : "off");
        p.set("zoom-supported", "true");
        p.set("smooth-zoom-supported", "false");
        p.set("zoom", "0");
        p.set("max-zoom", back ? "4" : "1");
        p.set("zoom-ratios", back ? "100,150,200,300,400" : "100,200");
        p.set("exposure-compensation", "0");
        p.set("min-exposure-compensation", back ? "-6" : "-2");
        p.set("max-exposure-compensation", back ? "6" : "2");
        p.set("exposure-compensation-step", back ? "0.333333" : "1.0");
        p.set("video-stabilization", "false");
        p.set("video-stabilization-supported", back ? "true" : "false");
        p.set("max-num-focus-areas", back ? "1" : "0");
        p.set("max-num-metering-areas", back ? "1" : "0");
        p.set("rotation", "0");
        return p.flatten();
    }

    private static Camera.Parameters newParameters(Camera camera) {
        return ReflectionHelpers.callConstructor(
                Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        if (settings == null) {
            // only while ShadowCamera.open runs, before open() sets this camera up
            return super.getParameters();
        }
        Camera.Parameters p = newParameters(realCamera);
        p.unflatten(settings);
        return p;
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters params) {
        super.setParameters(params);
        settings = params.flatten();
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        postFrame();
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        stop();
        open.remove(this);
    }

    @Implementation
    protected void lock() {
        super.reconnect();
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        callback = cb;
        oneShot = false;
        postFrame();
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        callback = cb;
        oneShot = true;
        postFrame();
    }

    private void postFrame() {
        if (isPreviewing() && callback != null && !framePosted) {
            framePosted = true;
            new Handler(Looper.getMainLooper()).post(this::deliverFrame);
        }
    }

    private void deliverFrame() {
        framePosted = false;
        if (!isPreviewing() || callback == null) {
            return;
        }
        Camera.PreviewCallback cb = callback;
        if (oneShot) {
            callback = null;
        }
        Camera.Size size = getParameters().getPreviewSize();
        cb.onPreviewFrame(nv21(size.width, size.height), realCamera);
        if (isPreviewing() && callback != null && !oneShot && !framePosted) {
            // the next frame of a continuous callback comes after a real frame interval
            framePosted = true;
            if (frameTimer == null) {
                frameTimer = new Timer(true);
            }
            // Continuous frames come every 30 ms in this stub whatever the preview-frame-rate or
            // fps-range values say, whereas a real camera paces frames by its frame rate.
            frameTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(FakeCamera.this::deliverFrame);
                }
            }, 30);
        }
    }

    /** Luma gradient that moves by frame, chroma a fixed tint. */
    private byte[] nv21(int w, int h) {
        // The bytes are a generated gradient, not a captured image; only the NV21 length w × h × 3
        // / 2 (460800 for 640x480) matches a real frame.
        byte[] data = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                data[y * w + x] = (byte) (x + y + frameCount * 4);
            }
        }
        for (int i = w * h; i < data.length; i += 2) {
            data[i] = (byte) 150;
            data[i + 1] = (byte) 110;
        }
        frameCount++;
        return data;
    }

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback cb) {
        super.autoFocus(cb);
        // This stub reports success on the next main-looper turn, whereas a real camera calls back
        // when focusing ends and may report failure.
        new Handler(Looper.getMainLooper()).post(() -> {
            // a test may already have answered through invokeAutoFocusCallback, or the app cancelled
            if (hasRequestedAutoFocus()) {
                invokeAutoFocusCallback(true, realCamera);
            }
        });
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (!isPreviewing()) {
            // like the device, a picture needs a running preview
            throw new RuntimeException("takePicture failed");
        }
        Camera.Size size = getParameters().getPictureSize();
        // like the device, taking a picture ends the preview
        stopPreview();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, realCamera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(jpeg(size.width, size.height), realCamera);
            }
        });
    }

    private static byte[] jpeg(int w, int h) {
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = 0xFF000080 | (x * 255 / w) << 16 | (y * 255 / h) << 8;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 is fixed here, so a jpeg-quality the app sets has no effect, unlike a real
        // camera, which encodes with that parameter.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private void stop() {
        super.stopPreview();
        callback = null;
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
    }

    /** Stops every camera left open (no more frames reach a later test). */
    static void stopAll() {
        for (FakeCamera camera : open) {
            camera.stop();
        }
        open.clear();
    }
}
