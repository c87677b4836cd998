// Stand-in for the videocache library's HttpProxyCacheServer (not served by any registry): a small
// HTTP server on 127.0.0.1 that a media player reads a remote file through. The first request for
// a url starts one download into "<name>.download" in the cache directory; readers are served from
// that file as it grows, and on completion it is renamed to "<name>". A url whose file is complete
// is handed out as a file:// url instead.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike the library's server, which removes least recently used files once the cache passes its
 * size limit and can be shut down, this stub keeps every cached file, and its server runs until
 * the process ends.
 */
public class HttpProxyCacheServer {

    private static final String PROXY_HOST = "127.0.0.1";
    private static final String PART_SUFFIX = ".download";
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int TIMEOUT_MS = 20_000;
    /**
     * A request that starts this far past the downloaded part is fetched directly instead of
     * waiting for the download to get there.
     */
    private static final long DIRECT_READ_DISTANCE = 2L * 1024 * 1024;
    private static final Pattern RANGE_PATTERN = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final Map<String, CacheEntry> entries = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "video-cache-proxy");
            thread.setDaemon(true);
            return thread;
        }
    });
    private ServerSocket serverSocket;
    private int port;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.fileNameGenerator = builder.fileNameGenerator;
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
        try {
            // If the socket cannot be opened, the library's constructor throws
            // IllegalStateException, whereas this stub carries on without a server.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
            port = serverSocket.getLocalPort();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            });
        } catch (IOException e) {
            // Without a server socket urls are handed out unproxied.
            serverSocket = null;
        }
    }

    /**
     * The url to give the player: a file:// url when the file is already complete in the cache,
     * otherwise the proxy's url for it (or the url itself when the proxy could not start).
     */
    public String getProxyUrl(String url) {
        File cached = new File(cacheRoot, fileNameGenerator.generate(url));
        if (cached.exists() && cached.length() > 0 && !isDownloading(url)) {
            cached.setLastModified(System.currentTimeMillis());
            return "file://" + cached.getAbsolutePath();
        }
        if (serverSocket == null) {
            return url;
        }
        try {
            return "http://" + PROXY_HOST + ":" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    private boolean isDownloading(String url) {
        synchronized (entries) {
            CacheEntry entry = entries.get(url);
            return entry != null && !entry.done;
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                if (serverSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(TIMEOUT_MS);
            String request = readRequest(socket.getInputStream());
            String[] lines = request.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            if (requestLine.length < 2 || !requestLine[1].startsWith("/")) {
                writeStatus(socket.getOutputStream(), "400 Bad Request");
                return;
            }
            boolean headOnly = "HEAD".equalsIgnoreCase(requestLine[0]);
            String url = URLDecoder.decode(requestLine[1].substring(1), "UTF-8");
            long offset = 0;
            Matcher matcher = RANGE_PATTERN.matcher(request);
            boolean ranged = matcher.find();
            if (ranged) {
                offset = Long.parseLong(matcher.group(1));
            }
            CacheEntry entry = obtainEntry(url);
            entry.respond(socket.getOutputStream(), offset, ranged, headOnly);
        } catch (Exception ignored) {
            // The player closed the connection or the source failed; the socket is dropped.
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int last = 0;
        int b;
        // Reads up to the blank line ("\r\n\r\n") that ends the headers.
        while ((b = in.read()) != -1) {
            out.write(b);
            last = (last << 8) | b;
            if (last == 0x0D0A0D0A) {
                break;
            }
            if (out.size() > 16 * 1024) {
                throw new IOException("request too long");
            }
        }
        return out.toString("ISO-8859-1");
    }

    private static void writeStatus(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.flush();
    }

    private CacheEntry obtainEntry(String url) {
        synchronized (entries) {
            CacheEntry entry = entries.get(url);
            if (entry == null || entry.failed) {
                entry = new CacheEntry(url);
                entries.put(url, entry);
                entry.start();
            }
            return entry;
        }
    }

    /**
     * One remote file: its download and the readers waiting on it.
     */
    private final class CacheEntry {
        private final String url;
        private final File completeFile;
        private final File partFile;
        private long available;
        private long length = -1;
        private String mime = "video/mp4";
        private boolean headersKnown;
        private boolean done;
        private boolean failed;

        CacheEntry(String url) {
            this.url = url;
            String name = fileNameGenerator.generate(url);
            this.completeFile = new File(cacheRoot, name);
            this.partFile = new File(cacheRoot, name + PART_SUFFIX);
        }

        void start() {
            if (completeFile.exists() && completeFile.length() > 0) {
                synchronized (this) {
                    available = length = completeFile.length();
                    headersKnown = true;
                    done = true;
                }
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            });
        }

        private void download() {
            HttpURLConnection connection = null;
            OutputStream out = null;
            try {
                // The library resumes from the length already in the ".download" file and stops
                // downloading when its last client disconnects; this stub always requests from
                // byte 0, truncates that file, and reads to the end whether or not anyone is
                // reading.
                connection = open(url, 0);
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                synchronized (this) {
                    long contentLength = connection.getContentLength();
                    length = contentLength > 0 ? contentLength : -1;
                    if (connection.getContentType() != null) {
                        mime = connection.getContentType();
                    }
                    headersKnown = true;
                    notifyAll();
                }
                InputStream in = new BufferedInputStream(connection.getInputStream());
                out = new FileOutputStream(partFile);
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    out.flush();
                    synchronized (this) {
                        available += read;
                        notifyAll();
                    }
                }
                out.close();
                out = null;
                in.close();
                synchronized (this) {
                    if (length < 0) {
                        length = available;
                    }
                    if (available != length) {
                        throw new IOException("incomplete download");
                    }
                    completeFile.delete();
                    if (!partFile.renameTo(completeFile)) {
                        throw new IOException("rename failed");
                    }
                    done = true;
                    notifyAll();
                }
            } catch (IOException e) {
                synchronized (this) {
                    failed = true;
                    notifyAll();
                }
                partFile.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                synchronized (entries) {
                    if (entries.get(url) == this) {
                        entries.remove(url);
                    }
                }
            }
        }

        void respond(OutputStream out, long offset, boolean ranged, boolean headOnly) throws IOException, InterruptedException {
            boolean direct;
            synchronized (this) {
                while (!headersKnown && !failed) {
                    wait(TIMEOUT_MS);
                }
                if (failed && !done) {
                    writeStatus(out, "502 Bad Gateway");
                    return;
                }
                // The library serves a range without caching only when its start lies more than a
                // fifth of the source length past the cached part; this stub uses the fixed
                // two-megabyte distance instead.
                direct = !done && offset > available + DIRECT_READ_DISTANCE;
            }
            if (direct) {
                respondDirect(out, offset, headOnly);
                return;
            }
            long total = length;
            if (total > 0 && offset >= total) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + total
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                out.flush();
                return;
            }
            if (total < 0) {
                // Unknown size: ranges can't be described, so the whole file is sent.
                offset = 0;
                ranged = false;
            }
            StringBuilder headers = new StringBuilder();
            headers.append(ranged ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            headers.append("Accept-Ranges: bytes\r\n");
            headers.append("Content-Type: ").append(mime).append("\r\n");
            if (total >= 0) {
                headers.append("Content-Length: ").append(total - offset).append("\r\n");
                if (ranged) {
                    headers.append(String.format(Locale.US, "Content-Range: bytes %d-%d/%d\r\n", offset, total - 1, total));
                }
            }
            headers.append("Connection: close\r\n\r\n");
            out.write(headers.toString().getBytes("ISO-8859-1"));
            out.flush();
            if (!headOnly) {
                streamFrom(out, offset);
            }
        }

        /**
         * Copies the file from offset to its end, waiting for the download where it is behind.
         */
        private void streamFrom(OutputStream out, long offset) throws IOException, InterruptedException {
            RandomAccessFile file;
            synchronized (this) {
                while (!done && !failed && available == 0 && !partFile.exists()) {
                    wait(TIMEOUT_MS);
                }
                file = new RandomAccessFile(done ? completeFile : partFile, "r");
            }
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long position = offset;
                while (true) {
                    long limit;
                    synchronized (this) {
                        while (position >= available && !done && !failed) {
                            wait(TIMEOUT_MS);
                        }
                        if (position >= available && (done || failed)) {
                            return;
                        }
                        limit = available;
                    }
                    file.seek(position);
                    int read = file.read(buffer, 0, (int) Math.min(buffer.length, limit - position));
                    if (read <= 0) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    position += read;
                }
            } catch (SocketException ignored) {
                // The player stopped reading.
            } finally {
                file.close();
                out.flush();
            }
        }

        /**
         * Serves a far seek straight from the source, without caching.
         */
        private void respondDirect(OutputStream out, long offset, boolean headOnly) throws IOException {
            HttpURLConnection connection = open(url, offset);
            try {
                int code = connection.getResponseCode();
                long contentLength = connection.getContentLength();
                StringBuilder headers = new StringBuilder();
                if (code == HttpURLConnection.HTTP_PARTIAL && length > 0) {
                    headers.append("HTTP/1.1 206 Partial Content\r\n");
                    headers.append(String.format(Locale.US, "Content-Range: bytes %d-%d/%d\r\n", offset, length - 1, length));
                } else if (code / 100 == 2) {
                    headers.append("HTTP/1.1 200 OK\r\n");
                } else {
                    writeStatus(out, "502 Bad Gateway");
                    return;
                }
                headers.append("Accept-Ranges: bytes\r\n");
                headers.append("Content-Type: ").append(mime).append("\r\n");
                if (contentLength > 0) {
                    headers.append("Content-Length: ").append(contentLength).append("\r\n");
                }
                headers.append("Connection: close\r\n\r\n");
                out.write(headers.toString().getBytes("ISO-8859-1"));
                if (!headOnly) {
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                }
                out.flush();
            } finally {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, long offset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return connection;
    }

    public static final class Builder {
        private File cacheRoot;
        private final FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

        /**
         * The cache directory defaults to "video-cache" in the app's cache directory.
         */
        public Builder(Context context) {
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
