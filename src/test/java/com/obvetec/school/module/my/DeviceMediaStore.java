package com.obvetec.school.module.my;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media store for the host (Robolectric has none): one table of files, as
 * MediaStore.Files lists them, kept in an in-memory SQLite database under the authority "media".
 * Images, videos and audio share the table; a row's media_type tells them apart, and its _data
 * file is what opening its uri reads.
 */
public class DeviceMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the store with the app's content resolver. */
    public static void install() {
        Robolectric.buildContentProvider(DeviceMediaStore.class).create(MediaStore.AUTHORITY);
    }

    /** Adds a picture file to the store as the camera or a download would; returns its uri. */
    public static Uri addImage(android.content.Context context, File file, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " media_type INTEGER, duration INTEGER, _size INTEGER, _display_name TEXT, date_modified INTEGER)");
        return true;
    }

    private static int mediaTypeOf(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (path.contains("/video/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        if (path.contains("/audio/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = selection;
        int type = mediaTypeOf(uri);
        if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
            where = "media_type=" + type + (where == null ? "" : " AND (" + where + ")");
        }
        if (isItem(uri)) {
            where = "_id=" + ContentUris.parseId(uri) + (where == null ? "" : " AND (" + where + ")");
        }
        return db.query("files", projection, where, selectionArgs, null, null, sortOrder);
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    @Override
    public String getType(Uri uri) {
        if (!isItem(uri)) {
            return null;
        }
        try (Cursor c = db.query("files", new String[]{"mime_type"}, "_id=" + ContentUris.parseId(uri),
                null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media_type", mediaTypeOf(uri));
        long id = db.insert("files", null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", isItem(uri) ? "_id=" + ContentUris.parseId(uri) : selection,
                isItem(uri) ? null : selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, isItem(uri) ? "_id=" + ContentUris.parseId(uri) : selection,
                isItem(uri) ? null : selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.query("files", new String[]{"_data"}, "_id=" + ContentUris.parseId(uri),
                null, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
