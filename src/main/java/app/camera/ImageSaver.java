/*
 * Bitmaps are written as JPEG into the session folder chosen by StorageHelper, which must have set
 * relativePath (Android Q and later) or saveDir (earlier) beforehand; context must also be set
 * first. On Q and later, the image goes through a pending MediaStore entry that is published only
 * after a successful write. On earlier versions, a file is written and then registered in
 * MediaStore by path. When recordNextFolder is set, the first successful save appends the folder
 * path and sessionName to a preference-backed list through recordSavedPath.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageSaver {
    /**
     * Must be assigned before any save, since every MediaStore and preference call here goes
     * through it.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static String lastSavedPath;

    public static void saveImage(Bitmap image, String filename) {
        ContentValues cv = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        OutputStream os;
        String pathForTag;
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Example: DIRECTORY_PICTURES is "Pictures" and relativePath is "/interval_camera/"
            // plus the timestamp, giving Pictures/interval_camera followed by the timestamp
            // folder.
            pathForTag = Environment.DIRECTORY_PICTURES + StorageHelper.relativePath;
            cv.put(MediaStore.Images.Media.RELATIVE_PATH, pathForTag);
            // IS_PENDING 1 keeps the entry hidden from other apps until it is cleared after the
            // write.
            cv.put(MediaStore.Images.Media.IS_PENDING, 1);
            // A null URI means no entry was created, so the method returns with nothing written or
            // recorded.
            Uri uri = cr.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), cv);
            if (uri == null) {
                return;
            }
            boolean written = false;
            try {
                os = cr.openOutputStream(uri);
                // JPEG quality 85. A failed write deletes the pending entry, so nothing is
                // published or recorded.
                written = image.compress(Bitmap.CompressFormat.JPEG, 85, os);
                os.close();
            } catch (Exception ignored) {
            }
            if (!written) {
                cr.delete(uri, null, null);
                return;
            }
            // cv still holds the name, type and path, so the update rewrites them along with
            // IS_PENDING 0.
            cv.put(MediaStore.Images.Media.IS_PENDING, 0);
            cr.update(uri, cv, null, null);
            // Only the first save after recordNextFolder is set records a folder. Later saves return
            // here.
            if (recordNextFolder) {
                recordNextFolder = false;
                // The path recorded here is the relative MediaStore path with a trailing slash,
                // not a file-system path.
                pathForTag = Environment.DIRECTORY_PICTURES + StorageHelper.relativePath + "/";
            } else {
                return;
            }
            lastSavedPath = pathForTag;
            recordSavedPath();

        } else {
            File pathToFile = new File(StorageHelper.saveDir, filename);
            boolean written = false;
            try {
                os = new FileOutputStream(pathToFile);
                written = image.compress(Bitmap.CompressFormat.JPEG, 85, os);
                os.close();
            } catch (Exception ignored) {
            }
            // A failed write leaves no file and no media record.
            if (!written) {
                pathToFile.delete();
                return;
            }
            String savedPath = pathToFile.toString();
            ContentValues cv2 = new ContentValues();
            ContentResolver cr2 = context.getContentResolver();
            cv2.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cv2.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            cv2.put(MediaStore.Images.Media.DATA, savedPath);
            // MediaStore keeps DATE_MODIFIED in seconds, hence the millisecond clock divided by
            // 1000.
            cv2.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            cr2.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv2);
            if (recordNextFolder) {
                recordNextFolder = false;
                // The path recorded in this branch is the absolute saveDir path, without a
                // trailing slash.
                savedPath = StorageHelper.saveDir.toString();
            } else {
                return;
            }
            lastSavedPath = savedPath;
            recordSavedPath();

        }
    }

    /**
     * Appends one entry at index KEY_LIST_SIZE and then increments the size. Example: size 2
     * writes KEY_LIST_PATH2 and KEY_LIST_NAME2, then stores size 3. apply writes to disk
     * asynchronously.
     */
    public static void recordSavedPath() {
        SharedPreferences preferences = context.getSharedPreferences("KEY_LIST_TAG", Context.MODE_PRIVATE);
        int totalItems = preferences.getInt("KEY_LIST_SIZE", 0);
        SharedPreferences.Editor editor = preferences.edit();
        String keyTemplate = "KEY_LIST_PATH";
        String keyItems = "KEY_LIST_NAME";

        String pathStorageKey = keyTemplate + totalItems;
        editor.putString(pathStorageKey, lastSavedPath);

        String nameStorageKey = keyItems + totalItems;
        editor.putString(nameStorageKey, StorageHelper.sessionName);

        totalItems = totalItems + 1;
        editor.putInt("KEY_LIST_SIZE", totalItems);

        editor.apply();
    }

    /**
     * Cleared by the first save that records a folder.
     */
    public static boolean recordNextFolder;

}
