/*
 * Stand-in for the device's media store, the provider of the authority "media": Robolectric's own
 * one refuses the _data column that SetTone writes, as older Android accepted. It keeps the rows it
 * is given in an in-memory SQLite table. Runs register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                + " mime_type TEXT, _size INTEGER, is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER,"
                + " is_notification INTEGER)");
        return true;
    }

    /** The row id at the end of the URI, or null for a URI of the whole table. */
    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? last : null;
    }

    private static String where(Uri uri, String selection) {
        return rowId(uri) == null ? selection : DatabaseUtils.concatenateWhere(selection, "_id=?");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        String id = rowId(uri);
        return id == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{id});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("audio", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every URI goes into one audio table here, unlike the device's store, which keeps media
        // types apart.
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        if (rowId(uri) == null) return null;
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
