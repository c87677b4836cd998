/*
 * Copies local files into shared storage and reports where they ended up. saveFile writes into a
 * fixed subfolder of the public Downloads directory, and saveFileToDCIM writes into a DCIM
 * subfolder by file path. The image and video variants insert a pending MediaStore row on API 29
 * and up, and write straight into DCIM on older releases. Each public Single runs its copy only
 * when subscribed, on whatever scheduler the caller chose, and I/O failures reach the subscriber
 * as errors. Every path finishes by sending a media-scanner broadcast for the new file.
 */
package com.obvetec.sdk.im.module.chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.obvetec.sdk.im.IMSdkManager;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileSaver {
    /**
     * Runs _saveVideoToPhone at subscription time. The Uri is emitted only if the subscriber has
     * not disposed meanwhile; otherwise the file is still written, but its Uri is dropped.
     */
    public static Single<Uri> saveVideoToDCIM(File sourceFile, String saveFileName) {
        return Single.create(emitter -> {
            Uri uri = _saveVideoToPhone(sourceFile, saveFileName);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(uri);
            }
        });
    }

    /**
     * Image counterpart of saveVideoToDCIM, with the same disposal check before emitting.
     */
    public static Single<Uri> saveImageToDCIM(File sourceFile, String saveFileName) {
        return Single.create(emitter -> {
            Uri uri = _savePictureToPhone(sourceFile, saveFileName);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(uri);
            }
        });
    }

    /**
     * Copies sourceFile to fileName inside the Downloads subfolder, replacing any file of that
     * name, and emits the resulting File. Exceptions thrown inside fromCallable become onError.
     */
    public static Single<File> saveFile(Context context, File sourceFile, String fileName) {
        return Single.fromCallable(() -> {
            // Checked before any path is built, so the name cannot point outside Downloads/obvetec.
            checkFileName(fileName);
            File file = new File(getSaveFileDir(context), fileName);
            if (file.exists()) {
                file.delete();
            }
            // The sink below wraps this stream, so closing the sink at the end of
            // try-with-resources closes the file as well.
            FileOutputStream outputStream = new FileOutputStream(file);

            try (BufferedSink sink = Okio.buffer(Okio.sink(outputStream));
                 BufferedSource source = Okio.buffer(Okio.source(sourceFile))) {
                sink.writeAll(source);
                sink.flush();
                source.close();
            }
            // The broadcast goes through the application context held by IMSdkManager, so media
            // listings pick up the file.
            IMSdkManager.getApp().sendBroadcast(new Intent
                    (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)));
            return file;
        });
    }

    /**
     * Rejects null, empty, "." and "..", plus any name holding a forward slash, a backslash or the
     * platform separator. The name can then only denote an entry directly inside the target
     * folder. For example, "a/b.jpg" throws IOException, while "b.jpg" and "..b" pass.
     */
    private static void checkFileName(String name) throws IOException {
        if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || name.indexOf(File.separatorChar) >= 0) {
            throw new IOException("invalid file name: " + name);
        }
    }

    /**
     * Returns Downloads/obvetec and creates it when absent. It throws if that path exists as a
     * non-directory or cannot be created.
     */
    private static File getSaveFileDir(Context context) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "obvetec");
        // success ends true only when the folder already existed as a directory or mkdirs created
        // it.
        boolean success;
        if (!file.exists()) {
            success = file.mkdirs();
        } else if (!file.isDirectory()) {
            throw new RuntimeException("创建失败");
        } else {
            success = true;
        }
        if (!success) {
            throw new RuntimeException("创建失败");
        }
        return file;
    }


    /**
     * 保存文件
     */
    public static Single<Uri> saveFileToDCIM(File sourceFile, String saveFileName) {
        // Works by plain file path on every API level and emits a file Uri; unlike the image and
        // video paths, it never creates MediaStore rows.
        return Single.create(emitter -> {
            // The directory path keeps its trailing slash.
            String targetDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/obvetec/";
            File file = new File(targetDir);
            // mkdir creates only the last path segment. If the folder still does not exist
            // afterwards, opening the output stream below fails with FileNotFoundException, which
            // is rethrown.
            if (!file.exists()) {
                file.mkdir();
            }
            checkFileName(saveFileName);
            File targetFile = new File(targetDir, saveFileName);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // Both catch blocks print the stack trace and rethrow, so Single.create turns the
            // failure into an onError signal; FileNotFoundException is matched first because it is
            // a subclass of IOException.
            try {
                FileOutputStream outputStream = new FileOutputStream(targetFile);
                try (BufferedSink sink = Okio.buffer(Okio.sink(outputStream));
                     BufferedSource source = Okio.buffer(Okio.source(sourceFile))) {
                    sink.writeAll(source);
                    sink.flush();
                    source.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            IMSdkManager.getApp().sendBroadcast(new Intent
                    (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(targetFile)));
            if (!emitter.isDisposed()) {
                emitter.onSuccess(Uri.fromFile(targetFile));
            }
        });
    }


    /**
     * 添加文件到本地相册
     */
    public static Uri _savePictureToPhone(File sourceFile, String saveFileName) throws IOException {
        // From API 29 the image goes into a new MediaStore row under DCIM instead of a file path,
        // and the caller receives a content Uri; older releases take the file-path branch and
        // receive a file Uri.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, saveFileName);
            // The description embeds the label from getAppName, which is an empty string when the
            // label cannot be read.
            values.put(MediaStore.Images.Media.DESCRIPTION, String.format("来自%sapp图片", getAppName(IMSdkManager.getApp())));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.IS_PRIVATE, 0);
            // IS_PENDING 1 keeps the row hidden while the bytes are still being written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/obvetec/");
            // insert returns the Uri of the new pending row; copyToNewRow streams the bytes into
            // it and deletes the row if the copy fails.
            Uri url = IMSdkManager.getApp().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            copyToNewRow(sourceFile, url);
            // values is cleared and reused so that the update changes only IS_PENDING, setting it
            // to 0 once the bytes are complete.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            IMSdkManager.getApp().getContentResolver().update(url, values, null, null);

            IMSdkManager.getApp().sendBroadcast(new Intent
                    (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            url ));
            return url;
        } else {

            // On this branch the name becomes a path component under DCIM, so it is checked; the
            // newer branch passes it to MediaStore only as DISPLAY_NAME.
            checkFileName(saveFileName);
            File dcimDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
            File saveDir = new File(dcimDir, "obvetec");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            File targetFile = new File(saveDir, saveFileName);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(targetFile);
            try (BufferedSink sink = Okio.buffer(Okio.sink(outputStream));
                 BufferedSource source = Okio.buffer(Okio.source(sourceFile))) {
                sink.writeAll(source);
                sink.flush();
                source.close();
            }

            // The Uri returned by insertImage is not used; the method returns the file Uri built
            // below.
            MediaStore.Images.Media.insertImage(IMSdkManager.getApp().getContentResolver(), targetFile.getAbsolutePath(), saveFileName, null);

            IMSdkManager.getApp().sendBroadcast(new Intent
                    (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + targetFile.getAbsolutePath())));
            return Uri.parse("file://" + targetFile.getAbsolutePath());
        }
    }





    /**
     * Copies the file into a MediaStore row just inserted; a failed copy deletes the row.
     */
    private static void copyToNewRow(File sourceFile, Uri url) throws IOException {
        try {
            OutputStream outputStream = IMSdkManager.getApp().getContentResolver().openOutputStream(url);
            try (BufferedSink sink = Okio.buffer(Okio.sink(outputStream));
                 BufferedSource source = Okio.buffer(Okio.source(sourceFile))) {
                sink.writeAll(source);
                sink.flush();
            }
        } catch (Exception e) {
            // Any failure, checked or unchecked, removes the half-written row before rethrowing.
            // Rethrowing the caught Exception still compiles with only IOException declared,
            // because Java's precise rethrow limits it to what the try block can throw.
            IMSdkManager.getApp().getContentResolver().delete(url, null, null);
            throw e;
        }
    }

    /**
     * 添加文件到本地相册
     */
    public static Uri _saveVideoToPhone(File sourceFile, String saveFileName) throws IOException {
        // Video counterpart of _savePictureToPhone: the same pending-row flow for API 29 and up,
        // and a direct file copy otherwise. On the older branch there is no insertImage-style
        // call, so only the scan broadcast announces the file.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, saveFileName);
            values.put(MediaStore.Video.Media.DESCRIPTION, String.format("来自%sapp视频", getAppName(IMSdkManager.getApp())));
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
            values.put(MediaStore.Video.Media.IS_PRIVATE, 0);
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/obvetec/");
            Uri url = IMSdkManager.getApp().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            copyToNewRow(sourceFile, url);
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            IMSdkManager.getApp().getContentResolver().update(url, values, null, null);

            IMSdkManager.getApp().sendBroadcast(new Intent
                    (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            url ));
            return url;
        } else {
            checkFileName(saveFileName);
            File dcimDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
            File saveDir = new File(dcimDir, "obvetec");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            File targetFile = new File(saveDir, saveFileName);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(targetFile);
            try (BufferedSink sink = Okio.buffer(Okio.sink(outputStream));
                 BufferedSource source = Okio.buffer(Okio.source(sourceFile))) {
                sink.writeAll(source);
                sink.flush();
                source.close();
            }

            IMSdkManager.getApp().sendBroadcast(new Intent
                    (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + targetFile.getAbsolutePath())));
            return Uri.parse("file://" + targetFile.getAbsolutePath());
        }
    }


    /**
     * Looks up the label of the app's own package. The lookup failing with NameNotFoundException
     * prints the trace and yields an empty string.
     */
    public static String getAppName(Context context) {
        String appName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

}
