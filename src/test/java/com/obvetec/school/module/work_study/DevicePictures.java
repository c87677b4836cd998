/*
 * Provides a one-photo gallery for picker tests. addPhoto writes the embedded PNG into a DCIM
 * folder under the app's external files directory, registers Media as the provider for
 * MediaStore's authority, and grants storage, image and camera permissions. Media answers every
 * query from the static photo field, so addPhoto must run before the picker queries anything.
 * Calling addPhoto again rewrites the same file name.
 */
package com.obvetec.school.module.work_study;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * The device's picture gallery as the picker reads it: one photo in MediaStore (a provider of the
 * "media" authority answering the Files query), and the read permissions granted.
 */
public final class DevicePictures {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Set by addPhoto and read by Media.query on each query, so the gallery holds only the file
     * written last.
     */
    private static File photo;

    private DevicePictures() {
    }

    /** Puts one photo on the device and returns its file. */
    public static File addPhoto() {
        try {
            // The app's own external files directory needs no shared-storage access to write into.
            File dir = new File(ApplicationProvider.getApplicationContext().getExternalFilesDir(null), "DCIM");
            // mkdirs returns false when the folder already exists, so its result is not checked.
            dir.mkdirs();
            photo = new File(dir, "IMG_0001.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(PNG);
            }
        } catch (IOException e) {
            // The IOException is rethrown unchecked so tests can call addPhoto without a throws
            // clause.
            throw new IllegalStateException(e);
        }
        // setupContentProvider creates Media and registers it under the media authority, so
        // resolver queries to that authority reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Both the older storage permissions and READ_MEDIA_IMAGES are granted, so the picker's
        // check passes whichever of them it asks for.
        Shadows.shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        return photo;
    }

    /** MediaStore's files table with the one photo. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Files.FileColumns._ID:
                        // The id is fixed at 1 because the gallery holds a single photo.
                        row[i] = 1L;
                        break;
                    case MediaStore.Files.FileColumns.DATA:
                        row[i] = photo.getPath();
                        break;
                    case MediaStore.Files.FileColumns.MIME_TYPE:
                        row[i] = "image/png";
                        break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE:
                        row[i] = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                        break;
                    case MediaStore.Files.FileColumns.SIZE:
                        // The size is read from the file on disk at query time.
                        row[i] = photo.length();
                        break;
                    default:
                        // Any column other than these five gets null.
                        row[i] = null;
                }
            }
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/png, the type of the one photo.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves reads: insert returns null, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
