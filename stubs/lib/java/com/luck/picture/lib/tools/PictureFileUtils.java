// Stand-in for the picture selector library's file tools (the customised 2.x is not served by
// any registry): sandbox copies, crops and camera output files.
package com.luck.picture.lib.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.exifinterface.media.ExifInterface;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.model.LocalMediaLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PictureFileUtils {

    /**
     * Longest side of a cropped picture.
     */
    private static final int MAX_CROP_SIDE = 2048;

    private PictureFileUtils() {
    }

    /**
     * Whether the file at path exists and can be read by the app.
     */
    public static boolean canRead(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    /**
     * Copies what the uri holds into the app's own storage; returns the copy's path, or null when
     * reading fails.
     */
    public static String copyToSandbox(Context context, Uri uri, String mimeType) {
        File dir = getDir(context, "transform");
        File target = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + getExtension(mimeType));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return target.getPath();
        } catch (IOException | RuntimeException e) {
            target.delete();
            return null;
        }
    }

    /**
     * Crops an image to the centred aspectX:aspectY area (the whole picture when either is 0),
     * upright as its EXIF orientation says, at most 2048 px a side, saved as JPEG; returns the
     * path or null when the image can't be decoded.
     */
    public static String cropCenter(Context context, LocalMedia media, int aspectX, int aspectY) {
        // Cropping in this stub is a fixed centred cut chosen without the user, unlike the
        // library, which hands the picture to its uCrop screen so the user frames the crop.
        Uri uri = readUri(media);
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_CROP_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap source;
        try (InputStream in = resolver.openInputStream(uri)) {
            source = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (source == null) {
            return null;
        }
        int degrees = readDegrees(context, uri);
        int width = source.getWidth();
        int height = source.getHeight();
        // The crop is measured on the upright picture.
        boolean swap = degrees == 90 || degrees == 270;
        int uprightWidth = swap ? height : width;
        int uprightHeight = swap ? width : height;
        int cropWidth = uprightWidth;
        int cropHeight = uprightHeight;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) uprightWidth * aspectY > (long) uprightHeight * aspectX) {
                cropWidth = (int) ((long) uprightHeight * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) uprightWidth * aspectY / aspectX);
            }
        }
        int srcCropWidth = swap ? cropHeight : cropWidth;
        int srcCropHeight = swap ? cropWidth : cropHeight;
        float scale = Math.min(1f, (float) MAX_CROP_SIDE / Math.max(cropWidth, cropHeight));
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(source, (width - srcCropWidth) / 2, (height - srcCropHeight) / 2,
                Math.max(1, srcCropWidth), Math.max(1, srcCropHeight), matrix, true);
        File target = new File(getDir(context, "crop"), "CROP_" + System.currentTimeMillis() + ".jpeg");
        try (OutputStream out = new FileOutputStream(target)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return target.getPath();
        } catch (IOException e) {
            target.delete();
            return null;
        } finally {
            if (cropped != source) {
                cropped.recycle();
            }
            source.recycle();
        }
    }

    private static int readDegrees(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            return new ExifInterface(in).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static Uri readUri(LocalMedia media) {
        if (media.isEdit() && canRead(media.getEditPath())) {
            return Uri.fromFile(new File(media.getEditPath()));
        }
        if (canRead(media.getRealPath())) {
            return Uri.fromFile(new File(media.getRealPath()));
        }
        if (canRead(media.getAndroidQToPath())) {
            return Uri.fromFile(new File(media.getAndroidQToPath()));
        }
        return LocalMediaLoader.getReadUri(media);
    }

    /**
     * A new MediaStore row for a camera shot (DCIM/Camera), for the camera app to write to.
     */
    public static Uri createCameraOutput(Context context, boolean video, String imageFormat) {
        String mimeType = video ? "video/mp4" : toImageMimeType(imageFormat);
        String prefix = video ? "VID_" : "IMG_";
        String name = prefix + System.currentTimeMillis() + getExtension(mimeType);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getPath());
        }
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            return context.getContentResolver().insert(table, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The media a camera app wrote to the uri; null when nothing was written.
     */
    public static LocalMedia readCaptured(Context context, Uri uri, boolean video) {
        ContentResolver resolver = context.getContentResolver();
        long size = 0;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd != null) {
                size = pfd.getStatSize();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            closeQuietly(pfd);
        }
        if (size <= 0) {
            return null;
        }
        long id = 0;
        String realPath = null;
        String mimeType = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                    realPath = cursor.getString(1);
                    mimeType = cursor.getString(2);
                }
            } catch (RuntimeException ignored) {
                // Not a MediaStore row: the uri alone describes the media.
            }
        } else if ("file".equals(uri.getScheme())) {
            realPath = uri.getPath();
        }
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = resolver.getType(uri);
        }
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = video ? "video/mp4" : "image/jpeg";
        }
        long duration = 0;
        if (video) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = value == null ? 0 : Long.parseLong(value);
            } catch (RuntimeException ignored) {
                // Unreadable metadata: the duration stays unknown (0).
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // Nothing left to free.
                }
            }
        }
        String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || realPath == null ? uri.toString() : realPath;
        return new LocalMedia(id, path, realPath, mimeType, duration);
    }

    /**
     * A failure to close doesn't matter once the descriptor was read.
     */
    private static void closeQuietly(ParcelFileDescriptor pfd) {
        if (pfd == null) {
            return;
        }
        try {
            pfd.close();
        } catch (IOException | RuntimeException ignored) {
            // Already read.
        }
    }

    private static String toImageMimeType(String imageFormat) {
        if (TextUtils.isEmpty(imageFormat)) {
            return "image/jpeg";
        }
        if (imageFormat.startsWith("image/")) {
            return imageFormat;
        }
        String ext = imageFormat.startsWith(".") ? imageFormat.substring(1) : imageFormat;
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (mimeType == null && ("jpeg".equalsIgnoreCase(ext) || "jpg".equalsIgnoreCase(ext))) {
            mimeType = "image/jpeg";
        }
        return PictureMimeType.isHasImage(mimeType) ? mimeType : "image/jpeg";
    }

    private static String getExtension(String mimeType) {
        if (mimeType == null) {
            return "";
        }
        if ("image/jpeg".equals(mimeType)) {
            return ".jpeg";
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (ext == null) {
            int slash = mimeType.indexOf('/');
            ext = slash >= 0 ? mimeType.substring(slash + 1) : "";
        }
        return ext.isEmpty() ? "" : "." + ext;
    }

    private static File getDir(Context context, String name) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
