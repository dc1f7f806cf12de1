/*
 * Returns free external storage bytes divided by d and then by d2; passing 1024 and 1024 gives
 * MiB.
 */
package app.camera;

import android.os.Environment;

public final class StorageUtil {
    public static long freeSpaceQuotient(long d, long d2) {
        return (Environment.getExternalStorageDirectory().getFreeSpace() / d) / d2;
    }
}
