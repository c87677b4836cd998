// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.CRC32;

import stubserver.Model.Account;
import stubserver.Model.StoredFile;

/**
 * The storage service: upload tokens for signed-in users (api/common/createToken), the upload
 * endpoint the app's storage client posts to ("upload": multipart file, key, token, optional
 * crc32 -> {"key","hash"}), and the stored files by URL ("files/KEY", with byte ranges).
 */
final class StorageHandlers {

    private final Store store;

    StorageHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("api/common/createToken", req -> {
            Account a = req.user();
            JsonObject o = new JsonObject();
            o.addProperty("token", store.newUploadToken());
            o.addProperty("folder", "user/" + a.userId + "/");
            return o;
        });
        r.raw("POST", "upload", this::upload);
        r.raw("GET", "files/**", this::download);
    }

    private void upload(ApiRequest req) throws IOException {
        HttpExchange ex = req.exchange;
        String token = req.str("token");
        if (!store.uploadTokenValid(token)) {
            Router.sendJson(ex, 401, error("bad token"));
            return;
        }
        ApiRequest.Part file = req.part("file");
        if (file == null || file.data.length == 0) {
            Router.sendJson(ex, 400, error("file is empty"));
            return;
        }
        String crc = req.str("crc32");
        if (crc != null && !crc.isEmpty()) {
            CRC32 c = new CRC32();
            c.update(file.data);
            if (!crc.trim().equals(String.valueOf(c.getValue()))) {
                Router.sendJson(ex, 406, error("crc32 not match"));
                return;
            }
        }
        String key = req.str("key");
        if (key == null || key.isEmpty()) {
            key = Crypto.etag(file.data);
        }
        StoredFile stored;
        synchronized (store) {
            StoredFile old = store.file(key);
            if (old != null && !Arrays.equals(old.data, file.data)) {
                Router.sendJson(ex, 614, error("file exists"));
                return;
            }
            stored = old != null ? old : store.putFile(key, file.data, mimeType(file));
        }
        JsonObject o = new JsonObject();
        o.addProperty("key", stored.key);
        o.addProperty("hash", stored.hash);
        Router.sendJson(ex, 200, o);
    }

    /** Serves a stored file; "Range: bytes=N-" or "bytes=N-M" gives 206 with that part. */
    private void download(ApiRequest req) throws IOException {
        HttpExchange ex = req.exchange;
        StoredFile f = store.file(req.pathParam("**"));
        if (f == null) {
            Router.sendJson(ex, 404, error("no such file"));
            return;
        }
        int from = 0;
        int to = f.data.length - 1;
        int status = 200;
        String range = req.header("Range");
        if (range != null && range.trim().toLowerCase(Locale.ROOT).startsWith("bytes=")) {
            String spec = range.trim().substring(6).split(",")[0].trim();
            try {
                int dash = spec.indexOf('-');
                if (dash == 0) {
                    from = Math.max(0, f.data.length - Integer.parseInt(spec.substring(1)));
                } else {
                    from = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        to = Math.min(to, Integer.parseInt(spec.substring(dash + 1)));
                    }
                }
            } catch (RuntimeException e) {
                from = 0;
                to = f.data.length - 1;
            }
            if (from >= f.data.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + f.data.length);
                Router.sendJson(ex, 416, error("range not satisfiable"));
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.data.length);
        }
        int length = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", f.mimeType);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + f.hash + "\"");
        boolean head = "HEAD".equals(req.method);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(f.data, from, length);
            }
        }
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    /** The part's own type, else one read from the first bytes. */
    private static String mimeType(ApiRequest.Part part) {
        String t = part.contentType;
        if (t != null && !t.isEmpty() && !t.startsWith("application/octet-stream")) {
            return t;
        }
        byte[] d = part.data;
        if (starts(d, 0x89, 'P', 'N', 'G')) {
            return "image/png";
        }
        if (starts(d, 0xFF, 0xD8, 0xFF)) {
            return "image/jpeg";
        }
        if (starts(d, 'G', 'I', 'F', '8')) {
            return "image/gif";
        }
        if (starts(d, 'R', 'I', 'F', 'F') && d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
            return "image/webp";
        }
        if (starts(d, '#', '!', 'A', 'M', 'R')) {
            return "audio/amr";
        }
        if (d.length > 11 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') {
            return "video/mp4";
        }
        if (starts(d, 'P', 'K', 3, 4)) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    private static boolean starts(byte[] d, int... prefix) {
        if (d.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if ((d[i] & 0xff) != (prefix[i] & 0xff)) {
                return false;
            }
        }
        return true;
    }
}
