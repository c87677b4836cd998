/*
 * Fakes, under Robolectric, the device-side file sources the chat's pickers read. These are a
 * download folder under the app's external files directory, a media store provider serving gallery
 * rows, and a documents provider describing one picked file. Tests first write real files with
 * create, then call gallery or document. Each of those installs its provider for an authority and
 * registers an input stream per content uri, so opening the uri reads the real file. The
 * providers' data sits in static fields, so each call replaces what an earlier call set up, and
 * the provider reads those fields when it is queried.
 */
package com.obvetec.sdk.im.module.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The files on the test's "device", which Robolectric lacks: the gallery's media store (authority
 * "media") that the picture selector lists, and a documents provider that a file chooser returns
 * a picked file from.
 */
public final class DeviceFiles {

    /**
     * Authority that document registers the Documents provider under and builds the picked file's
     * uri with.
     */
    private static final String DOCUMENTS = "com.android.providers.downloads.documents";

    private DeviceFiles() {
    }

    /** Writes a file into the device's download folder. */
    public static File create(Context context, String name, byte[] data) {
        // Files go into a Download subfolder of the external files dir; mkdirs creates it when it
        // is missing and leaves an existing one alone.
        File dir = new File(context.getExternalFilesDir(null), "Download");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            // Write failures are rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** Sets up the gallery with these media, newest first as listed. */
    public static void gallery(Context context, Media... media) {
        // The static list is emptied first so media from an earlier call do not remain.
        // Gallery.query then serves rows from it in the order given.
        Gallery.media.clear();
        for (Media m : media) {
            Gallery.media.add(m);
        }
        // Registering under MediaStore.AUTHORITY routes queries of media uris to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Ids are 1-based list positions, matching the _ID that Gallery gives each row. For
        // example, the first medium, if it is a video, gets the video collection uri with id 1. A
        // stream is registered for each such uri.
        for (int i = 0; i < media.length; i++) {
            Media m = media[i];
            Uri uri = ContentUris.withAppendedId(m.mimeType.startsWith("video")
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1);
            registerStream(context, uri, m.file);
        }
    }

    /** The content uri a document picker hands back for this file. */
    public static Uri document(Context context, File file, String mimeType) {
        Documents.file = file;
        Documents.mimeType = mimeType;
        Robolectric.setupContentProvider(Documents.class, DOCUMENTS);
        // The path segment after document is raw%3A followed by the URI-encoded file name, and the
        // same uri is keyed for the stream.
        Uri uri = Uri.parse("content://" + DOCUMENTS + "/document/raw%3A" + Uri.encode(file.getName()));
        registerStream(context, uri, file);
        return uri;
    }

    private static void registerStream(Context context, Uri uri, File file) {
        // The supplier opens a new stream on the file each time it is called. A missing file
        // therefore fails only when the uri is read, as an unchecked exception.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** A picture or video in the gallery. */
    public static final class Media {
        final File file;
        final String mimeType;
        /**
         * Served as the duration column. mimeType decides both the collection uri and the media
         * type: a video prefix means video, anything else means image.
         */
        final long durationMillis;

        public Media(File file, String mimeType, long durationMillis) {
            this.file = file;
            this.mimeType = mimeType;
            this.durationMillis = durationMillis;
        }
    }

    /** MediaStore's files table: the rows the picture selector queries. */
    public static class Gallery extends ReadOnlyProvider {
        /**
         * Static because Robolectric instantiates the provider class itself. gallery fills this
         * list before the provider is set up.
         */
        static final List<Media> media = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Rows follow the requested projection. Known columns are filled per medium and any
            // other column is null, so row i carries _ID i + 1, matching the uris gallery
            // registered. Selection, args and sort order are ignored, so every medium comes back
            // in list order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < media.size(); i++) {
                Media m = media.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case MediaStore.Files.FileColumns._ID:
                            row[c] = i + 1;
                            break;
                        case MediaStore.Files.FileColumns.DATA:
                            row[c] = m.file.getAbsolutePath();
                            break;
                        case MediaStore.Files.FileColumns.MIME_TYPE:
                            row[c] = m.mimeType;
                            break;
                        case MediaStore.Files.FileColumns.MEDIA_TYPE:
                            row[c] = m.mimeType.startsWith("video") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                                    : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                            break;
                        case "duration":
                            row[c] = m.durationMillis;
                            break;
                        case MediaStore.Files.FileColumns.SIZE:
                            row[c] = m.file.length();
                            break;
                        default:
                            row[c] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** The documents provider of a picked file: its name, size and type. */
    public static class Documents extends ReadOnlyProvider {
        /**
         * Set by document before the provider is installed. query and getType read them for every
         * uri.
         */
        static File file;
        static String mimeType;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers with one row of name, length in bytes and type, whatever projection or uri
            // is asked for.
            String[] columns = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE};
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{file.getName(), file.length(), mimeType});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return mimeType;
        }
    }

    /**
     * Base of both providers. Creation succeeds and every write does nothing, returning null or 0,
     * so only query, and getType in Documents, carry data.
     */
    abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
