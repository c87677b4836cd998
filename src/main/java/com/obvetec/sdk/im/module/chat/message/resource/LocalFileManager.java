/*
 * Turns picked files, given as URIs, into FileExtra descriptors ready for sending, and supplies
 * the directories and unique file names that work needs. ensureFileExtras reads each URI's
 * metadata from a resolved file or from the content resolver. It copies or compresses the content
 * into a temporary file in the static directory, then renames it after its etag so the name
 * follows the content. It then settles the file type and, for videos, fills duration and a
 * thumbnail. All of this runs on one background thread, so calls are processed one at a time in
 * order.
 */
package com.obvetec.sdk.im.module.chat.message.resource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.utils.UriUtils;
import com.obvetec.sdk.im.module.chat.internal.compress.image.ImageCompressor;
import com.obvetec.sdk.im.module.chat.message.send.SendMessageDTO;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * The stored context opens input streams and drives image compression; basicFileInfo queries
 * through the app's resolver instead.
 */
public class LocalFileManager {
    /**
     * Subdirectory names that getCacheDir and getFileDir place under the configured cache or files
     * directory.
     */
    public static final String DIR_VOICE = "voice";
    public static final String DIR_PICTURE = "picture";
    public static final String DIR_VIDEO = "video";
    public static final String DIR_DOWNLOAD = "download";
    public static final String DIR_STATIC = "static";

    /**
     * Single thread, so each ensureFileExtras job runs after the previous one finishes.
     */
    private final Executor ensureFileExecutor;


    private static volatile LocalFileManager INSTANCE;
    private Context context;

    public LocalFileManager(Context context) {
        this.context = context;
        ensureFileExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * The first context given is kept; later calls return that instance and ignore their argument.
     */
    public static LocalFileManager getInstance(Context context) {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        INSTANCE = new LocalFileManager(context);
        return INSTANCE;
    }

    /**
     * Creates the directory when absent and returns it.
     */
    public static File getCacheDir(String dirName) {
        File dir = new File(IMSdkManager.getConfiguration().getFileManager().getCacheDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getFileDir(String dirName) {
        File dir = new File(IMSdkManager.getConfiguration().getFileManager().getFilesDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Names the file after the current time in milliseconds, e.g. 12345.tmp, retrying until an
     * unused name appears; the file is only named here, not created.
     */
    public static synchronized File makeFile(File parent, String ext) {
        File file = new File(parent, generationFileName("" + System.currentTimeMillis(), ext));
        return file.exists() ? makeFile(parent, ext) : file;
    }

    /**
     * Null or empty input gives an empty list at once; otherwise the work runs on
     * ensureFileScheduler. Items whose metadata cannot be read, whose size is negative, or that
     * cannot be opened or copied are skipped, so the result may be shorter than the input.
     */
    public Single<List<SendMessageDTO.FileExtra>> ensureFileExtras(List<FileInfo> infoList) {
        if (infoList == null || infoList.size() == 0) {
            return Single.just(new ArrayList<>());
        }
        Callable<List<SendMessageDTO.FileExtra>> callable = () -> {
            // [1]构建详细文件参数列表
            List<SendMessageDTO.FileExtra> fileExtraList = new ArrayList<>();
            for (FileInfo fileInfo : infoList) {
                // [1.1]根据UriFileInfo构建FileExtra
                SendMessageDTO.FileExtra fileExtra = basicFileInfo(fileInfo);
                // [1.2]检查URI合法性
                if (fileExtra == null || fileExtra.getSize() < 0) {
                    continue;
                }
                // Files over 100 MiB (104,857,600 bytes) are added as read, with no copy, etag or
                // type inference; for content URIs their path stays null.
                if (fileExtra.getSize() > 100 * 1024 * 1024) {
                    fileExtraList.add(fileExtra);
                    continue;
                }
                // [1.3]视觉媒体文件压缩（仅在图片非原图时使用）
                File sourceFile;
                // Type 1 is an image; only non-original images are compressed, and everything else
                // is copied byte for byte.
                if (fileInfo.getFileType() == 1 && !fileInfo.isOriginal) {
                    sourceFile = ImageCompressor.compress(context, fileInfo.uri, makeFile(getFileDir(DIR_STATIC), "tmp"));
                } else {
                    InputStream inputStream;
                    try {
                        inputStream = context.getContentResolver().openInputStream(fileInfo.uri);
                        // A null stream or an open failure skips the item before any temp file is
                        // named.
                        if (inputStream == null) {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    sourceFile = makeFile(getFileDir(DIR_STATIC), "tmp");
                    // Okio streams the whole source into the temp file; on failure the partial
                    // copy is deleted and the item skipped.
                    try (BufferedSource bufferedSource = Okio.buffer(Okio.source(inputStream));
                         BufferedSink bufferedSink = Okio.buffer(Okio.sink(sourceFile))) {
                        bufferedSink.writeAll(bufferedSource);
                        bufferedSink.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        sourceFile.delete();
                        continue;
                    }
                }

                // The etag names the final file, so identical content maps to the same name and
                // the rename below replaces the older copy; a rename failure throws and fails the
                // whole Single.
                String tag = RealIMClient.getMediaManager().getEtag(sourceFile);
                File targetFile = new File(getFileDir(DIR_STATIC), generationFileName(tag, fileExtra.getExt()));
                renameTo(sourceFile, targetFile, true);
                fileExtra.setPath(targetFile.getAbsolutePath());
                fileExtra.setEtag(tag);
                // Size is read again because compression can change it.
                fileExtra.setSize(targetFile.length());
                fileExtra.setFileType(ensureFileType(fileExtra.getFileType(), fileExtra.getFileName(), fileExtra.getMimeType()));
                //将视频文件检查并处理
                ensureVideo(fileExtra);
                // [1.5]加入参数列表
                fileExtraList.add(fileExtra);
            }
            return fileExtraList;
        };
        return Single.fromCallable(callable)
                .subscribeOn(ensureFileScheduler());
    }

    /**
     * Only for type 2. It returns early when both duration and thumbnail are set, and otherwise
     * fills only the missing ones; an exception leaves the remaining fields as they were.
     */
    private static void ensureVideo(SendMessageDTO.FileExtra fileExtra) {
        if (fileExtra.getFileType() != 2 ||
                (fileExtra.getDuration() > 0 && !TextUtils.isEmpty(fileExtra.getThumbPath()))) {
            return;
        }
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(fileExtra.getPath());
            if (fileExtra.getDuration() <= 0) {
                fileExtra.setDuration(getVideoDuration(media));
            }
            if (TextUtils.isEmpty(fileExtra.getThumbPath())) {
                fileExtra.setThumbPath(LocalFileManager.saveThumb(media.getFrameAtTime()));
            }
        } catch (Exception ignored) {
        } finally {
            if (media != null) {
                try {
                    // release declares IOException, which is ignored like other failures here.
                    media.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }
    }


    /**
     * 获取视频时长
     *
     * @param media 视频数据获取器
     * @return 时长（秒）
     */
    private static int getVideoDuration(MediaMetadataRetriever media) {
        // Metadata holds milliseconds; integer division truncates, so 2999 becomes 2, and empty,
        // non-numeric or non-positive values give 0.
        String time = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        int duration = 0;
        try {
            int d = Integer.parseInt(time);
            if (d > 0) {
                duration = d / 1000;
            }
        } catch (Exception ignored) {

        }
        return duration;
    }

    /**
     * @param bitmap 要保存的位图
     * @return 返回缩略图的保存路径
     */
    public static String saveThumb(Bitmap bitmap) {
        // Writes the bitmap as JPEG at quality 100 to a temp file, compresses that into a second
        // file, deletes the first and returns the second path; any exception, including one from a
        // null bitmap, returns an empty string.
        try {
            File targetFile = makeFile(getFileDir(LocalFileManager.DIR_PICTURE), "jpeg");
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.close();
            File dstFile = LocalFileManager.makeFile(LocalFileManager.getFileDir(LocalFileManager.DIR_PICTURE), "jpeg");
            ImageCompressor.compress(targetFile, dstFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            try (FileInputStream fis = new FileInputStream(dstFile)) {
                BitmapFactory.decodeStream(fis, null, options);
            }
            targetFile.delete();
            return dstFile.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only a type of 0 is inferred, from the file name first and then the mime prefix; e.g. type 0
     * with mime image/png and a name MediaFileUtil does not classify gives 1. Any other type, or
     * no match, is returned unchanged.
     */
    public static int ensureFileType(int fileType, String fileName, String mimeType) {
        if (fileType == 0) {
            if (MediaFileUtil.isVideoFileType(fileName)) {
                return 2;
            } else if (MediaFileUtil.isImageFileType(fileName)) {
                return 1;
            } else if (!TextUtils.isEmpty(mimeType)) {
                if (mimeType.startsWith("image/")) {
                    return 1;
                } else if (mimeType.startsWith("video/")) {
                    return 2;
                }
            }
        }
        return fileType;
    }


    /**
     * An empty or null ext gives the bare name, with no trailing dot.
     */
    private static String generationFileName(String name, String ext) {
        return TextUtils.isEmpty(ext) ? name : name + "." + ext;
    }

    /**
     * Null for a null URI, a missing file, a null or empty cursor, or a query error. A URI
     * resolved to a file is read from disk with an empty mime type; otherwise the first cursor row
     * gives size, name and, when present, mime type, and path stays null until the copy sets it.
     * Duration comes from FileInfo, -1 unless set.
     */
    private static SendMessageDTO.FileExtra basicFileInfo(FileInfo fileInfo) {
        if (fileInfo.uri == null) {
            return null;
        }
        File file = UriUtils.uriToFile(fileInfo.uri);
        if (file != null) {
            if (!file.exists()) {
                return null;
            }
            int dur = fileInfo.getDuration();
            SendMessageDTO.FileExtra fileExtra = new SendMessageDTO.FileExtra();
            fileExtra.setOriginalUri(fileInfo.uri);
            fileExtra.setPath(file.getAbsolutePath());
            fileExtra.setDuration(dur);
            fileExtra.setSize(file.length());
            fileExtra.setFileName(file.getName());
            fileExtra.setOriginal(fileInfo.isOriginal);
            fileExtra.setMimeType("");
            fileExtra.setExt(getFileSuffix(fileExtra.getFileName()));
            fileExtra.setFileType(fileInfo.getFileType());
            return fileExtra;
        } else {
            Cursor cursor = null;
            try {
                ContentResolver contentResolver = IMSdkManager.getApp().getContentResolver();
                cursor = contentResolver.query(fileInfo.uri, null,
                        null, null, null);
                if (cursor == null) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    int dur = fileInfo.getDuration();
                    SendMessageDTO.FileExtra fileExtra = new SendMessageDTO.FileExtra();
                    fileExtra.setOriginalUri(fileInfo.uri);
                    fileExtra.setPath(null);
                    fileExtra.setDuration(dur);
                    fileExtra.setSize(cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
                    fileExtra.setFileName(getFileName(cursor));
                    fileExtra.setOriginal(fileInfo.isOriginal);
                    try {
                        fileExtra.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
                    } catch (Exception e) {
                        //ignored
                    }
                    fileExtra.setExt(getFileSuffix(fileExtra.getFileName()));
                    fileExtra.setFileType(fileInfo.getFileType());
                    cursor.close();
                    return fileExtra;
                }
                cursor.close();
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Each call wraps the same single-thread executor, so schedulers from different calls still
     * run their work one task at a time.
     */
    public Scheduler ensureFileScheduler() {
        return Schedulers.from(ensureFileExecutor);
    }

    /**
     * Throws when the file exists but cannot be deleted; a missing file is not an error.
     */
    public static void deleteIfExists(File path) throws IOException {
        if (path.exists() && !path.delete()) {
            throw new IOException();
        }
    }

    /**
     * With deleteTarget an existing target is removed first so the source takes its place; a false
     * result from File.renameTo becomes an IOException.
     */
    public static void renameTo(File source, File target, boolean deleteTarget) throws IOException {
        if (deleteTarget) {
            deleteIfExists(target);
        }
        if (!source.renameTo(target)) {
            throw new IOException();
        }
    }


    /**
     * Tries DISPLAY_NAME, then the last segment of DATA, then TITLE; lookup failures are ignored
     * and "" is returned when none yields a name.
     */
    public static String getFileName(Cursor cursor) {
        String filename = "";
        if (cursor == null) {
            return filename;
        }
        try {
            filename = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
        } catch (Exception e) {
            //ignored
        }

        if (TextUtils.isEmpty(filename)) {
            try {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    filename = file.getName();
                }
            } catch (Exception e) {
                //ignored
            }
        }

        // 得到文件名称
        if (TextUtils.isEmpty(filename)) {
            try {
                filename = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
            } catch (Exception e) {
                //ignored
            }
        }
        return filename;
    }

    /**
     * Returns the text after the last dot, e.g. archive.tar.gz gives gz; a name with no dot gives
     * "".
     */
    public static String getFileSuffix(String filename) {
        String ext = "";
        if (!TextUtils.isEmpty(filename)) {
            if (filename.contains(".")) {
                String[] exts = filename.split("[.]");
                ext = exts[exts.length - 1];
            }
        }
        return ext;
    }

    /**
     * Input to ensureFileExtras, of which only uri, fileType, isOriginal and duration are read
     * here. fileType 0 means not yet known and is inferred from the name or mime type, 1 is image
     * and 2 is video; duration -1 means unknown.
     */
    public static class FileInfo {

        private Uri uri;
        private File resolveFile;
        private int fileType = 0;
        private boolean isOriginal;
        private int duration = -1;
        private long size;
        private String fileName;
        private String ext;
        private String etag;
        private File thumbFile;

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public File getResolveFile() {
            return resolveFile;
        }

        public void setResolveFile(File resolveFile) {
            this.resolveFile = resolveFile;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public boolean isOriginal() {
            return isOriginal;
        }

        public void setOriginal(boolean original) {
            isOriginal = original;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }

        public File getThumbFile() {
            return thumbFile;
        }

        public void setThumbFile(File thumbFile) {
            this.thumbFile = thumbFile;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(final String ext) {
            this.ext = ext;
        }
    }

}
