/*
 * Creates the folder for a new session, named by the current time as yyyyMMddHHmmss. On Q and
 * later, only relativePath and sessionName are set and no directory is made, since saves go
 * through MediaStore. On earlier versions, Pictures, interval_camera and the timestamp folder are
 * each reused or created in turn. On the first failure it returns false and leaves saveDir and
 * sessionName unchanged.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageHelper {

    public static String sessionName;

    @SuppressLint("SimpleDateFormat")
    public static boolean createSaveFolder() {
        boolean result;
        // Two calls in the same second produce the same name, so they share one folder.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = dateFormat.format(new Date());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            relativePath = "/interval_camera/" + timestamp;
            sessionName = timestamp;
            result = true;
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            result = dir.exists();
            if (!result)
                result = dir.mkdir();
            if (!result)
                return false;
            dir = new File(dir, "interval_camera");
            result = dir.exists();
            if (!result)
                result = dir.mkdir();
            if (!result)
                return false;
            dir = new File(dir, timestamp);
            result = dir.exists();
            if (!result)
                result = dir.mkdir();
            if (!result)
                return false;
            saveDir = dir;
            sessionName = timestamp;
            result = true;
        }
        return result;
    }

    public static String relativePath;

    public static File saveDir;
}
