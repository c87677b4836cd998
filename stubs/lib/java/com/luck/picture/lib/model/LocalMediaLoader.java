// Stand-in for the picture selector library's LocalMediaLoader (the customised 2.x is not served
// by any registry): lists the device's media from MediaStore.
package com.luck.picture.lib.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class LocalMediaLoader {

    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    private static final String COLUMN_DURATION = "duration";
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            COLUMN_DURATION,
            MediaStore.Files.FileColumns.SIZE};

    private final Context context;
    private final PictureSelectionConfig config;

    public LocalMediaLoader(Context context, PictureSelectionConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /**
     * The media of the config's choose mode, newest first; empty files, GIFs (unless isGif) and
     * clips outside videoMinSecond..videoMaxSecond are left out. Runs a query: call it off the UI
     * thread.
     */
    public List<LocalMedia> loadAll() {
        // This stub returns every match as one flat list from a blocking call, unlike the
        // library's loader, which groups the media into album folders and hands them to a load
        // listener.
        List<String> args = new ArrayList<>();
        StringBuilder selection = new StringBuilder("(");
        switch (config.chooseMode) {
            case PictureMimeType.TYPE_IMAGE:
                appendImage(selection, args);
                break;
            case PictureMimeType.TYPE_VIDEO:
                appendTimed(selection, args, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                break;
            case PictureMimeType.TYPE_AUDIO:
                appendTimed(selection, args, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
                break;
            default:
                appendImage(selection, args);
                selection.append(" OR ");
                appendTimed(selection, args, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                break;
        }
        selection.append(") AND ").append(MediaStore.Files.FileColumns.SIZE).append(">0");

        List<LocalMedia> result = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(QUERY_URI, PROJECTION, selection.toString(),
                args.toArray(new String[0]), MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC, "
                        + MediaStore.Files.FileColumns._ID + " DESC")) {
            if (cursor == null) {
                return result;
            }
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            int mimeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
            int durationIndex = cursor.getColumnIndexOrThrow(COLUMN_DURATION);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String realPath = cursor.getString(dataIndex);
                String mimeType = cursor.getString(mimeIndex);
                if (TextUtils.isEmpty(mimeType)) {
                    continue;
                }
                long duration = cursor.isNull(durationIndex) ? 0 : cursor.getLong(durationIndex);
                String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || realPath == null
                        ? getContentUri(id, mimeType).toString() : realPath;
                result.add(new LocalMedia(id, path, realPath, mimeType, duration));
            }
        } catch (RuntimeException e) {
            // No MediaStore access (permission withdrawn, no provider): nothing to list.
            return result;
        }
        return result;
    }

    private void appendImage(StringBuilder selection, List<String> args) {
        selection.append("(").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?");
        args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        if (!config.isGif) {
            selection.append(" AND ").append(MediaStore.Files.FileColumns.MIME_TYPE).append("!=?");
            args.add(PictureMimeType.MIME_TYPE_GIF);
        }
        selection.append(")");
    }

    private void appendTimed(StringBuilder selection, List<String> args, int mediaType) {
        selection.append("(").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?");
        args.add(String.valueOf(mediaType));
        if (config.videoMinSecond > 0) {
            selection.append(" AND ").append(COLUMN_DURATION).append(">=?");
            args.add(String.valueOf(config.videoMinSecond * 1000L));
        }
        if (config.videoMaxSecond > 0) {
            selection.append(" AND ").append(COLUMN_DURATION).append("<=?");
            args.add(String.valueOf(config.videoMaxSecond * 1000L));
        }
        selection.append(")");
    }

    /**
     * The MediaStore uri of a media row, in the table of its kind.
     */
    public static Uri getContentUri(long id, String mimeType) {
        Uri base;
        if (PictureMimeType.isHasVideo(mimeType)) {
            base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (PictureMimeType.isHasAudio(mimeType)) {
            base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        return ContentUris.withAppendedId(base, id);
    }

    /**
     * The uri to read a media through: its content uri, or the file for media without an id.
     */
    public static Uri getReadUri(LocalMedia media) {
        String path = media.getPath();
        if (path != null && path.startsWith("content://")) {
            return Uri.parse(path);
        }
        if (media.getId() > 0) {
            return getContentUri(media.getId(), media.getMimeType());
        }
        return Uri.fromFile(new java.io.File(path));
    }
}
