// Stands in for the system media store (the "media" content provider behind MediaStore): rows in
// SQLite, each item a real file under the external storage root.
package devicestubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uris are content://media/VOLUME/KIND/media[/ID] (KIND images, video or audio). As on a device,
 * relative_path is kept with a trailing "/", the file is created at insert, pending items stay out
 * of queries, and an update re-reads the file's size and image bounds.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT,"
                        + " _display_name TEXT, mime_type TEXT, relative_path TEXT, _data TEXT,"
                        + " is_pending INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER,"
                        + " datetaken INTEGER, width INTEGER, height INTEGER, _size INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String kind = uri.getPathSegments().get(1);
        ContentValues row = new ContentValues(values);
        String dir = values.getAsString("relative_path");
        if (dir == null) {
            // Audio inserted without relative_path lands in Pictures/ in this stub, unlike the
            // media store, which puts audio under Music/ by default.
            dir = "video".equals(kind) ? Environment.DIRECTORY_MOVIES + "/"
                    : Environment.DIRECTORY_PICTURES + "/";
        }
        dir = withSlash(dir);
        String name = values.getAsString("_display_name");
        File file = freeName(new File(Environment.getExternalStorageDirectory(), dir), name);
        try {
            file.getParentFile().mkdirs();
            if (!file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        long now = System.currentTimeMillis();
        row.put("kind", kind);
        row.put("relative_path", dir);
        row.put("_display_name", file.getName());
        row.put("_data", file.getPath());
        if (!row.containsKey("date_added")) {
            row.put("date_added", now / 1000);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now / 1000);
        }
        if (!row.containsKey("datetaken")) {
            row.put("datetaken", now);
        }
        row.put("_size", 0);
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    private static String withSlash(String dir) {
        return dir.endsWith("/") ? dir : dir + "/";
    }

    /** Like the media store, "a.jpg" already taken becomes "a (1).jpg". */
    private static File freeName(File dir, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        File file = new File(dir, name);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args) + " AND is_pending = 0";
        return db.query("files", projection, where, args.toArray(new String[0]), null, null,
                sortOrder);
    }

    /** The uri's kind (and id) ANDed with the caller's selection; its args follow ours. */
    private static String where(Uri uri, String selection, String[] selectionArgs,
            List<String> args) {
        String where = "kind = ?";
        args.add(uri.getPathSegments().get(1));
        if (uri.getPathSegments().size() > 3) {
            where += " AND _id = ?";
            args.add(uri.getLastPathSegment());
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        ContentValues row = new ContentValues(values);
        if (row.containsKey("relative_path")) {
            row.put("relative_path", withSlash(row.getAsString("relative_path")));
        }
        int count = db.update("files", row, where, whereArgs);
        try (Cursor c = db.query("files", new String[] {"_id", "_data", "mime_type"}, where,
                whereArgs, null, null, null)) {
            while (c.moveToNext()) {
                scan(c.getLong(0), new File(c.getString(1)), c.getString(2));
            }
        }
        return count;
    }

    /** What the media scanner records of a written file. */
    private void scan(long id, File file, String mimeType) {
        ContentValues row = new ContentValues();
        row.put("_size", file.length());
        row.put("date_modified", file.lastModified() / 1000);
        if (mimeType != null && mimeType.startsWith("image/")) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            row.put("width", bounds.outWidth);
            row.put("height", bounds.outHeight);
        }
        db.update("files", row, "_id = ?", new String[] {String.valueOf(id)});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        try (Cursor c = db.query("files", new String[] {"_data"}, where, whereArgs, null, null,
                null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete("files", where, whereArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.query("files", new String[] {"_data"}, "_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)),
                    ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = db.query("files", new String[] {"mime_type"}, "_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
