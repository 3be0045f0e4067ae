/*
 * Stand-in for the device's media store (the host's part, not this app's): the provider behind
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI. At each query it indexes the image files under
 * external storage (bucket = folder, date_added = file time, in seconds) into an in-memory table
 * and answers with the query's own projection, selection, arguments and order. It is registered
 * by the start command and the tests, under the authority "media".
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // Rescans storage at every query, so new or deleted files show at once, unlike the
        // platform's store, which waits for a scan.
        db.delete("images", null, null);
        index(Environment.getExternalStorageDirectory());
        Cursor cursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        // Reads the rows now, before another query rebuilds the table.
        cursor.getCount();
        return cursor;
    }

    private void index(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                index(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getAbsolutePath());
                values.put("_display_name", file.getName());
                values.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
                values.put("bucket_display_name", folder.getName());
                values.put("date_added", file.lastModified() / 1000);
                db.insert("images", null, values);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The platform's store accepts this; the stub throws.
        throw new UnsupportedOperationException("the stand-in only indexes the files it finds");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in only indexes the files it finds");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in only indexes the files it finds");
    }
}
