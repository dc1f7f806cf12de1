// Stands in for the device itself: its two cameras, mounted external storage and the media store.
package devicestubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** Called in each test's @Before and by the start runner. */
@SuppressWarnings("deprecation")
public final class Devices {
    private static Path storage;
    private static MediaStoreProvider media;

    /**
     * Camera 0 back facing (orientation 90), camera 1 front facing (270); external storage mounted
     * and present, so free-space checks read the host disk's free space; a new empty media store.
     */
    public static void install(Context app) {
        // The native graphics runtime sets up its JNI class table (FileDescriptor, nio buffers) on
        // first use through a global JNIEnv that every caller overwrites, so a first use from several
        // threads at once (media store scans of parallel saves) aborts the JVM; first use is made here.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8).copyPixelsToBuffer(ByteBuffer.allocate(1));
        FakeCamera.stopAll();
        FakeMediaRecorder.stopAll();
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        // The back camera's high-quality camcorder profile (recorders take its frame rate).
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, 2, 2, 3000000, 30, 640, 480, 3, 96000, 44100, 1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory().toPath();
        if (media != null) {
            media.shutdown();
        }
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /**
     * Full storage: the external storage directory moves below a plain file, where no directory can
     * be made, so free space reads 0 MB and nothing new is stored (the host disk's free space cannot
     * be faked); false moves it back.
     */
    public static void setStorageFull(boolean full) throws IOException {
        File blocker = new File(storage.toFile(), "full");
        blocker.createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(
                full ? new File(blocker, "storage").toPath() : storage);
    }
}
