// Stand-in for the Qiniu Android SDK's UploadManager (the storage service is not available here).
// put() sends the file as one multipart POST (fields file, key, token and any extra params) to the
// URL in the system property qiniu.upload.url and hands the JSON answer {"key", "hash"} to the
// completion handler. Without that property the upload ends with an error ResponseInfo.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

public final class UploadManager {

    /**
     * System property holding the upload endpoint, e.g. "http://127.0.0.1:8080/upload".
     */
    public static final String UPLOAD_URL_PROPERTY = "qiniu.upload.url";

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final int CHUNK = 64 * 1024;

    private final OkHttpClient client;
    private final ExecutorService executor;

    /**
     * At most concurrency uploads run at the same time; later ones wait.
     */
    public UploadManager(Configuration config, int concurrency) {
        Configuration c = config == null ? new Configuration.Builder().build() : config;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(c.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(c.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(c.responseTimeout, TimeUnit.SECONDS)
                .build();
        final AtomicInteger count = new AtomicInteger();
        this.executor = Executors.newFixedThreadPool(Math.max(1, concurrency), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "qiniu-upload-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Starts the upload and returns at once. The handlers are called on an upload thread;
     * complete is called exactly once.
     */
    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        if (completionHandler == null) {
            throw new IllegalArgumentException("no UpCompletionHandler");
        }
        final UploadOptions opts = options != null ? options : new UploadOptions(null, null, false, null, null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result result = upload(file, key, token, opts);
                completionHandler.complete(result.key, result.info, result.response);
            }
        });
    }

    private Result upload(File file, String key, String token, UploadOptions opts) {
        if (file == null || !file.isFile()) {
            return new Result(key, new ResponseInfo(ResponseInfo.InvalidFile, "file not found"), null);
        }
        if (file.length() == 0) {
            return new Result(key, new ResponseInfo(ResponseInfo.ZeroSizeFile, "file is empty"), null);
        }
        if (token == null || token.isEmpty()) {
            return new Result(key, new ResponseInfo(ResponseInfo.InvalidToken, "no upload token"), null);
        }
        // In this stub the endpoint comes only from this system property, and a missing or blank
        // value ends the upload with InvalidArgument. The Qiniu SDK reads no such property; it
        // picks its upload host from the zone of the bucket named in the token.
        String url = System.getProperty(UPLOAD_URL_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            return new Result(key, new ResponseInfo(ResponseInfo.InvalidArgument,
                    "upload url not set (system property " + UPLOAD_URL_PROPERTY + ")"), null);
        }
        if (isCancelled(opts)) {
            return new Result(key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user"), null);
        }

        // In this stub every file, whatever its size, goes out as one multipart POST. The Qiniu
        // SDK switches to resumable block uploads for files above its put threshold.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        form.addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        for (Map.Entry<String, String> param : opts.params.entrySet()) {
            if (param.getKey() != null && param.getValue() != null) {
                form.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        try {
            if (opts.checkCrc) {
                form.addFormDataPart("crc32", String.valueOf(crc32(file)));
            }
        } catch (IOException e) {
            return new Result(key, new ResponseInfo(ResponseInfo.InvalidFile, "file not readable: " + e.getMessage()), null);
        }
        MediaType type = opts.mimeType == null ? OCTET_STREAM : MediaType.parse(opts.mimeType);
        FileBody fileBody = new FileBody(file, type == null ? OCTET_STREAM : type, key, opts);
        form.addFormDataPart("file", file.getName(), fileBody);

        Request request = new Request.Builder().url(url.trim()).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            JSONObject json = parseJson(text);
            int code = response.code();
            if (code == 200 && json != null) {
                String storedKey = key != null ? key : json.optString("key", null);
                return new Result(storedKey, new ResponseInfo(200, null), json);
            }
            String error;
            if (json != null && json.has("error")) {
                error = json.optString("error");
            } else if (code == 200) {
                error = "response is not JSON";
            } else {
                error = text.isEmpty() ? "HTTP " + code : text;
            }
            return new Result(key, new ResponseInfo(code, error), json);
        } catch (IOException e) {
            if (fileBody.cancelled || isCancelled(opts)) {
                return new Result(key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user"), null);
            }
            return new Result(key, new ResponseInfo(ResponseInfo.NetworkError, String.valueOf(e.getMessage())), null);
        }
    }

    private static boolean isCancelled(UploadOptions opts) {
        return opts.cancellationSignal != null && opts.cancellationSignal.isCancelled();
    }

    private static JSONObject parseJson(String text) {
        String t = text == null ? "" : text.trim();
        if (!t.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(t);
        } catch (JSONException e) {
            return null;
        }
    }

    private static long crc32(File file) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[CHUNK];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                crc.update(buffer, 0, n);
            }
        }
        return crc.getValue();
    }

    private static final class Result {
        final String key;
        final ResponseInfo info;
        final JSONObject response;

        Result(String key, ResponseInfo info, JSONObject response) {
            this.key = key;
            this.info = info;
            this.response = response;
        }
    }

    /**
     * File part that reports progress after each chunk and stops when the upload is cancelled.
     */
    private static final class FileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final String key;
        private final UploadOptions opts;
        volatile boolean cancelled;

        FileBody(File file, MediaType type, String key, UploadOptions opts) {
            this.file = file;
            this.type = type;
            this.key = key;
            this.opts = opts;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long written = 0;
            byte[] buffer = new byte[CHUNK];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (isCancelled(opts)) {
                        cancelled = true;
                        throw new IOException("cancelled by user");
                    }
                    sink.write(buffer, 0, n);
                    written += n;
                    if (opts.progressHandler != null && total > 0) {
                        opts.progressHandler.progress(key, (double) written / total);
                    }
                }
            }
        }
    }
}
