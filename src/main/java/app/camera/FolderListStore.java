/*
 * Keeps a list of saved photo folders in SharedPreferences as numbered path and name keys,
 * mirrored in static lists. loadList reads the entries of the preference set at prefIndex and
 * drops those whose folders are gone or empty. It rewrites the store when the list shrank and
 * builds display labels newest first. firstPath and removeFirstEntry then work on the oldest
 * entry. appContext and prefs must be set before any call, and every caller shares this static
 * state.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

public class FolderListStore {
    @SuppressLint({"StaticFieldLeak"})
    public static Context appContext;
    public static String[] dateLabels;
    public static String[] labels;
    public static int listSize;
    public static String[] orderedNames;
    public static List<String> paths;
    /**
     * prefIndex picks the SharedPreferences set in use; only set 0 keeps image counts and uses the
     * MediaStore lookup.
     */
    public static int prefIndex = 0;
    public static SharedPreferences[] prefs;
    public static int selected;
    public static List<String> names;
    public static List<Integer> counts;

    /**
     * ts must start with at least 14 digits laid out as year, month, day, hour, minute and second;
     * a shorter or non-numeric string makes substring or parseInt throw.
     */
    public static String formatTimestamp(String ts) {
        // ts is "yyyyMMddHHmmss..."; date part localized, time part kept as HH:mm:ss
        int year = Integer.parseInt(ts.substring(0, 4));
        // Calendar months are zero-based, hence the minus one.
        int month = Integer.parseInt(ts.substring(4, 6)) - 1;
        int day = Integer.parseInt(ts.substring(6, 8));
        Date d = new GregorianCalendar(year, month, day).getTime();
        java.text.DateFormat fmt = DateFormat.getMediumDateFormat(appContext);
        return fmt.format(d) + " " + ts.substring(8, 10) + ":" + ts.substring(10, 12) + ":" + ts.substring(12, 14);
    }

    public static String currentLabel() {
        // selected must be a valid index into the labels from the last buildLabels.
        return labels[selected];
    }

    public static String firstPath() {
        // An empty list makes this throw IndexOutOfBoundsException.
        return paths.get(0);
    }

    /**
     * Returns true only when at least one entry survives the checks.
     */
    public static boolean loadList() {
        listSize = prefs[prefIndex].getInt("KEY_LIST_SIZE", 0);
        paths = new ArrayList<>();
        names = new ArrayList<>();
        counts = new ArrayList<>();
        // With no stored size, the lists are left empty and the labels are not rebuilt.
        if (listSize <= 0) return false;
        if (prefIndex == 0) {
            // On Android 10 and later, set-0 paths are matched as MediaStore relative paths, and
            // an entry is kept only if at least one image row has that path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                for (int i = 0; listSize > i; i++) {
                    String path = prefs[prefIndex].getString("KEY_LIST_PATH" + i, "");
                    String name = prefs[prefIndex].getString("KEY_LIST_NAME" + i, "");
                    Cursor c = appContext.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id", "relative_path"},
                            "relative_path = ?",
                            new String[]{path},
                            null
                    );
                    int count = c.getCount();
                    c.close();
                    if (count > 0) {
                        paths.add(path);
                        names.add(name);
                        counts.add(count);
                    }
                }
            } else {
                for (int i = 0; listSize > i; i++) {
                    String path = prefs[prefIndex].getString("KEY_LIST_PATH" + i, "");
                    String name = prefs[prefIndex].getString("KEY_LIST_NAME" + i, "");
                    // Empty paths are skipped, and a directory that exists but holds no files is
                    // deleted and dropped; the listFiles result must be non-null.
                    if (!path.equals("")) {
                        File d = new File(path);
                        if (d.exists() && d.isDirectory()) {
                            File[] files = d.listFiles();
                            Objects.requireNonNull(files);
                            int count = files.length;
                            if (count > 0) {
                                paths.add(path);
                                names.add(name);
                                counts.add(count);
                            } else {
                                d.delete();
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; listSize > i; i++) {
                String path = prefs[prefIndex].getString("KEY_LIST_PATH" + i, "");
                String name = prefs[prefIndex].getString("KEY_LIST_NAME" + i, "");
                if (!path.equals("")) {
                    File d = new File(path);
                    if (d.exists()) {
                        paths.add(path);
                        names.add(name);
                    } else {
                        d.delete();
                    }
                }
            }
        }
        // When entries were dropped, the store is rewritten to match the lists; saveList stores
        // paths and names but not counts.
        if (paths.size() < listSize) saveList();
        int listSize2 = paths.size();
        listSize = listSize2;
        if (listSize2 <= 0) return false;
        buildLabels();
        return true;
    }

    public static void buildLabels() {
        int n = paths.size();
        listSize = n;
        labels = new String[n];
        dateLabels = new String[n];
        orderedNames = new String[n];
        // Entries are listed newest first
        int j = n - 1;
        for (int i = 0; listSize > i; i++) {
            labels[i] = paths.get(j);
            if (prefIndex == 0) {
                // Set 0 appends the image count, giving the formatted time followed by the count
                // in parentheses.
                dateLabels[i] = formatTimestamp(names.get(j)) + " (" + String.valueOf(counts.get(j)) + ")";
            } else {
                // orderedNames is filled only for set 1; for set 0 its slots stay null.
                orderedNames[i] = names.get(j);
                dateLabels[i] = formatTimestamp(orderedNames[i]);
            }
            j--;
        }
    }

    public static void saveList() {
        SharedPreferences.Editor editor = prefs[prefIndex].edit();
        // clear removes every key first, so index keys beyond the new size are not left behind.
        editor.clear();
        int size = paths.size();
        editor.putInt("KEY_LIST_SIZE", size);
        for (int i = 0; size > i; i++) {
            editor.putString("KEY_LIST_PATH" + i, paths.get(i));
            editor.putString("KEY_LIST_NAME" + i, names.get(i));
        }
        // apply writes to disk asynchronously.
        editor.apply();
    }

    /**
     * Drops the oldest entry from memory only, and paths must hold at least one entry. The store
     * is rewritten only when the list becomes empty; it then holds one entry made from
     * ImageSaver.lastSavedPath and StorageHelper.sessionName, while the in-memory lists stay
     * empty. Returns false when the lists are null or now empty.
     */
    public static boolean removeFirstEntry() {
        if (paths == null) return false;
        paths.remove(0);
        names.remove(0);
        // counts is kept in step with paths only for set 0.
        if (prefIndex == 0) counts.remove(0);
        if (paths.size() > 0) return true;
        SharedPreferences.Editor editor = prefs[prefIndex].edit();
        editor.clear();
        editor.putString("KEY_LIST_PATH0", ImageSaver.lastSavedPath);
        editor.putString("KEY_LIST_NAME0", StorageHelper.sessionName);
        editor.putInt("KEY_LIST_SIZE", 1);
        editor.apply();
        return false;
    }
}
