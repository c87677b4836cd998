/*
 * Builds File handles under the app's internal files directory for config, area and image files,
 * creating missing directories and files along the way, and copies media files into the public
 * DCIM/qizhibao/ folder. getRootFileDir is the base for the config and area files, while image
 * files live in a separate image directory. The two save methods return a Single built with
 * Single.create, so nothing is copied until it is subscribed. On Android Q and later they write
 * through MediaStore and emit a content Uri; on older versions they write a plain file, ask the
 * media scanner to index it, and emit a file Uri.
 */
package com.obvetec.sdk.base.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.obvetec.sdk.base.BaseSdkManager;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileUtils {

    /**
     * Resolves <filesDir of context>/<app package name>/im/, taking the package name from
     * BaseSdkManager.getApp() but the parent directory from the context argument. mkdirs also
     * creates missing parents, and its result is not checked, so the returned File may not exist
     * if creation fails.
     */
    public static File getRootFileDir(Context context) {
        String packageName = BaseSdkManager.getApp().getPackageName() + File.separator + "im" + File.separator;
        File file = new File(context.getFilesDir(),packageName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Fixed file name inside the root directory; the directory is created but the file itself is
     * only located, not created.
     */
    public static File getUserConfigFile(){
        return new File(getRootFileDir(BaseSdkManager.getApp()), "userAppConfig.json");
    }

    /**
     * The name is prepended with no separator, so name "abc" gives abcuserInfoConfig.json in the
     * root directory; like the other overload it does not create the file.
     */
    public static File getUserConfigFile(String name){
        return new File(getRootFileDir(BaseSdkManager.getApp()), name + "userInfoConfig.json");
    }

    /**
     * Unlike the config lookups, an absent file is created empty here; an IOException is only
     * printed and the File is still returned, so callers cannot tell whether it exists.
     */
    public static File getAreaFile(String name){
        File file = new File(getRootFileDir(BaseSdkManager.getApp()), name);
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static File getImageFile(String name) {
        // Images use <filesDir>/image rather than the root directory; mkdir creates only that one
        // level below filesDir.
        File dir = new File(BaseSdkManager.getApp().getFilesDir(), "image");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return makeFile(dir, name);
    }

    /**
     * Returns an existing file untouched; otherwise it tries to create it empty and swallows any
     * IOException, so the result may point at a file that was never created.
     */
    private static File makeFile(File dir, String name) {
        File file = new File(dir, name);
        if (file.exists()) {
            return file;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        return file;
    }

    /**
     * On Android Q and later, the copy goes through MediaStore into DCIM/qizhibao/ and emits the
     * inserted content Uri. Exceptions there reach onError through Single.create. On older
     * versions, the file is written directly to external storage and I/O errors are printed and
     * then reach onError as well.
     */
    public static Single<Uri> saveVideoToDCIM(File file, String displayName) {
        return Single.create((SingleEmitter<Uri> emitter) -> {
            Uri uri;
            OutputStream outStr;
            // RELATIVE_PATH and IS_PENDING exist only from Q on, so this branch inserts a
            // MediaStore row first, fills it through the resolver, then publishes it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
                values.put(MediaStore.Video.Media.DESCRIPTION, "来自" + DeviceUtils.getAppName() + "app视频");
                values.put(MediaStore.Video.Media.IS_PRIVATE, 0);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // IS_PENDING 1 keeps the row hidden while the bytes are still being copied.
                    values.put(MediaStore.Video.Media.IS_PENDING, 1);
                    values.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/qizhibao/");
                }
                // Defaults to the internal volume and switches to external only when external
                // storage reports MEDIA_MOUNTED.
                Uri external = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                ContentResolver resolver = BaseSdkManager.getApp().getContentResolver();
                uri = resolver.insert(external, values);
                try {
                    BufferedSource source = Okio.buffer(Okio.source(file));
                    try {
                        outStr = resolver.openOutputStream(uri);
                        BufferedSink sink = Okio.buffer(Okio.sink(outStr));
                        try {
                            sink.writeAll(source);
                            sink.flush();
                        } finally {
                            sink.close();
                        }
                    } finally {
                        source.close();
                    }
                    // values is cleared so the update changes only IS_PENDING; setting it to 0
                    // after both streams are closed makes the finished video visible to other
                    // apps.
                    values.clear();
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                } catch (Exception e) {
                    // Any failure during the copy or the update removes the half-written row
                    // before the exception is rethrown to reach onError.
                    resolver.delete(uri, null, null);
                    throw e;
                }
                // onSuccess is skipped when the subscriber has already disposed, so a cancelled
                // save still finishes the copy but emits nothing.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(uri);
                }
            } else {
                // Pre-Q writes straight into <external storage root>/DCIM/qizhibao/; mkdir creates
                // only the last level of that path.
                String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/qizhibao/";
                File appDir = new File(path);
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                File saveFile = new File(path, displayName);
                // An existing file with the same display name is deleted first, so a repeated save
                // replaces the earlier file.
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                try {
                    outStr = new FileOutputStream(saveFile);
                    BufferedSink sink = Okio.buffer(Okio.sink(outStr));
                    try {
                        BufferedSource source = Okio.buffer(Okio.source(file));
                        try {
                            sink.writeAll(source);
                            sink.flush();
                        } finally {
                            source.close();
                        }
                    } finally {
                        sink.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw e;
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                // Both the scan request and the emitted Uri name the saved file.
                BaseSdkManager.getApp().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(Uri.fromFile(saveFile));
                }
            }
        });
    }

    public static Single<Uri> saveImageToDCIM(File file, String displayName){
        return Single.create(emitter -> {
            // As in saveVideoToDCIM, Q and later insert a MediaStore row under DCIM/qizhibao/, but
            // here IS_PENDING is 0 from the start and the external image collection is always
            // used, so no update follows the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                values.put(MediaStore.Images.Media.DESCRIPTION, "来自" + DeviceUtils.getAppName() + "app图片");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                values.put(MediaStore.Images.Media.IS_PRIVATE, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/qizhibao/");
                }
                Uri uri = BaseSdkManager.getApp().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
                // Exceptions from opening or copying propagate out of the lambda, and
                // Single.create turns them into onError.
                BufferedSource source = Okio.buffer(Okio.source(file));
                try {
                    OutputStream outStr = BaseSdkManager.getApp().getContentResolver().openOutputStream(uri);
                    BufferedSink sink = Okio.buffer(Okio.sink(outStr));
                    try {
                        sink.writeAll(source);
                        sink.flush();
                    } finally {
                        sink.close();
                    }
                } finally {
                    source.close();
                }
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(uri);
                }
            } else {
                // Pre-Q mirrors the video branch: same folder, same delete-then-write of
                // displayName, same scanner broadcast and file Uri.
                String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/qizhibao/";
                File appDir = new File(path);
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                File saveFile = new File(path, displayName);
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(saveFile);
                    try (BufferedSink sink = Okio.buffer(Okio.sink(out));
                         BufferedSource source = Okio.buffer(Okio.source(file))) {
                        sink.writeAll(source);
                        sink.flush();
                    }
                    // After the raw copy, insertImage also registers the saved path with
                    // MediaStore using displayName as the title; it runs only if the copy
                    // succeeded.
                    MediaStore.Images.Media.insertImage(BaseSdkManager.getApp().getContentResolver(),
                            saveFile.getAbsolutePath(), displayName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw e;
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                BaseSdkManager.getApp().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(Uri.fromFile(saveFile));
                }
            }
        });
    }

    public static void saveBitmap2(File file, String name) {
    }
}
