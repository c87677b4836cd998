/*
 * A content provider registered under the MediaStore authority, holding two kinds of row in one
 * list. Rows from addMedia point at existing files through DATA and are returned by query. Rows
 * from insert carry "saved_file", are hidden from query and are listed by saved(). Ids are
 * rows.size() + 1 when a row is added, and no call removes rows, so ids start at 1 and do not
 * repeat. Byte streams reach Robolectric's resolver through suppliers registered per URI, while
 * openFile finds a row by id alone.
 */
package com.obvetec.sdk.im.steps;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store for the tests (authority "media"), which Robolectric lacks: the files
 * a test puts on the "device" are listed to the picture selector, and what the app saves to the
 * gallery is kept as rows with their bytes in files.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Set by install, so it holds the provider of the last install call.
     */
    private static FakeMediaStore instance;
    /**
     * Rows in the order they were added, shared by query, saved and openFile.
     */
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** Registers the store for the running test and returns it. */
    public static FakeMediaStore install() {
        // Robolectric creates the provider and registers it under the media authority.
        instance = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        return instance;
    }

    /** Puts a file on the device as an image or video of the gallery. */
    public void addMedia(File file, String mimeType, long durationMillis) {
        Map<String, Object> row = new LinkedHashMap<>();
        // The third row added gets id 3. The id is boxed as Long because openFile casts it back to
        // Long.
        row.put(MediaStore.Files.FileColumns._ID, (long) rows.size() + 1);
        row.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        // The type is chosen by MIME prefix: "video/mp4" gives video, and any other prefix gives
        // image.
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mimeType.startsWith("video")
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put("duration", durationMillis);
        row.put(MediaStore.Files.FileColumns.SIZE, file.length());
        // Adding the row index spaces timestamps one second apart, so files added in the same
        // second still get distinct times.
        row.put(MediaStore.Files.FileColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 + rows.size());
        rows.add(row);
        // The URI is the Video or Images collection with the row id appended.
        Uri uri = ContentUris.withAppendedId(mimeType.startsWith("video")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                (Long) row.get(MediaStore.Files.FileColumns._ID));
        // Each read opens a new stream on the file. The supplier cannot throw checked exceptions,
        // so IOException is wrapped unchecked.
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** The rows the app inserted (saved to the gallery), with the file their bytes went to. */
    public List<Map<String, Object>> saved() {
        // Only rows made by insert have "saved_file".
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (row.containsKey("saved_file")) {
                out.add(row);
            }
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The columns are exactly the projection, in its order.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            // Saved rows are skipped, so a query lists only the files the test added.
            if (row.containsKey("saved_file")) {
                continue;
            }
            // A column the row lacks yields null.
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies every inserted value as a column of the new row.
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        // Ids use the same size-based scheme as addMedia, so both kinds of row share one id
        // sequence.
        long id = rows.size() + 1;
        row.put(MediaStore.Files.FileColumns._ID, id);
        // The saved file lives in a subfolder of the cache dir, created when missing.
        File dir = new File(getContext().getCacheDir(), "fake-media");
        dir.mkdirs();
        // Id 4 with display name "a.jpg" gives the file "4-a.jpg".
        File file = new File(dir, id + "-" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        row.put("saved_file", file);
        rows.add(row);
        // The returned URI is the given collection with the new id appended.
        Uri inserted = ContentUris.withAppendedId(uri, id);
        // Robolectric's resolver opens streams itself: route the row's stream to its file
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(inserted, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The caller writes its bytes through this URI, and they end up in the row's saved file.
        return inserted;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the id is read from the URI, so the collection in the URI does not affect which row
        // matches.
        long id = ContentUris.parseId(uri);
        for (Map<String, Object> row : rows) {
            if (((Long) row.get(MediaStore.Files.FileColumns._ID)) == id) {
                // A saved row opens its saved file, and an added row opens the file at its DATA
                // path.
                File file = row.containsKey("saved_file") ? (File) row.get("saved_file")
                        : new File((String) row.get(MediaStore.Files.FileColumns.DATA));
                // The mode string, for example "r" or "w", is turned into open flags.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            }
        }
        // No row has this id.
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // No rows are deleted, and 0 is reported.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No rows are changed, and 0 is reported.
        return 0;
    }
}
