/*
 * Builds and sends a multipart/form-data POST. Callers register headers, text fields and file
 * parts; then upload() writes every file part, then every text part, then the closing boundary,
 * and returns the whole response body as bytes. Parts live in hash maps keyed by field name, so
 * adding a key twice keeps only the last part, and part order within each group does not follow
 * insertion order. File parts are read through FileParameter, so a local file is read only when
 * upload() runs, while a byte-array part sends the array it was given. Settings and parts stay on
 * the instance and are reused by each later upload() until cleared.
 */
package net.evsavan.commons.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import net.evsavan.commons.lang.Checks;
import net.evsavan.commons.lang.Networks;

/**
 * 提交表单项和上传文件的类
 */
public class HttpFileUploader {
    
    /**
     * The same boundary text goes into the Content-Type header and into every part delimiter, and
     * both must match for the server to split the body.
     */
    private static final String boundary = "---------7123a85b75f";

    private final String url;
    private int connectTimeout = 6000;
    private int readTimeout = 10000;
    /**
     * Insertion-ordered and applied after the built-in headers, so an entry here can replace them,
     * Content-Type included.
     */
    private final Map<String, String> httpProperties;
    private SSLContext sslContext;
    private HostnameVerifier hostNameVerifier;
    private final Map<String, String> textParams;
    private final Map<String, FileParameter> fileParams;
    
    /**
     * @param url 要提交的URL
     */
    public HttpFileUploader(String url) {
        this.url = url;
        this.httpProperties = new LinkedHashMap<>();
        this.textParams = new HashMap<>();
        this.fileParams = new HashMap<>();
    }
    
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setHttpProperty(String key, String value) {
        Checks.verifyNotNull(key, "key");
        Checks.verifyNotNull(value, "value");
        httpProperties.put(key, value);
    }
    
    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }
    
    public void setHostNameVerifier(HostnameVerifier hostNameVerifier) {
        this.hostNameVerifier = hostNameVerifier;
    }

    public void addTextParameter(String key, String value) {
        textParams.put(key, value);
    }
    
    public void addFileParameter(String key, File file) {
        addFileParameter(key, file, "application/octet-stream");
    }
    public void addFileParameter(String key, File file, String contentType) {
        fileParams.put(key, new LocalFileParameter(file, contentType));
    }

    /**
     * The field name doubles as the filename when none is given.
     */
    public void addFileParameter(String key, byte[] content) {
        addFileParameter(key, key, content);
    }
    public void addFileParameter(String key, String filename, byte[] content) {
        addFileParameter(key, filename, content, "application/octet-stream");
    }
    public void addFileParameter(String key, byte[] content, String contentType) {
        addFileParameter(key, key, content, contentType);
    }
    public void addFileParameter(String key, String filename, byte[] content, String contentType) {
        fileParams.put(key, new BytesFileParameter(filename, content, contentType));
    }

    /**
     * Drops text and file parts only; headers, timeouts and SSL settings are kept.
     */
    public void clearParameter() {
        textParams.clear();
        fileParams.clear();
    }
    
    /**
     * 提交请求
     * @return 返回信息
     */
    public byte[] upload() throws Exception {
        // The SSL context and hostname verifier are passed as set, possibly still null.
        HttpURLConnection con = Networks.connect(new URL(url), sslContext, hostNameVerifier);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setConnectTimeout(connectTimeout);
        con.setReadTimeout(readTimeout);
        
        for (Map.Entry<String,String> entry: httpProperties.entrySet()) {
            con.setRequestProperty(entry.getKey(), entry.getValue());
        }
        
        try {
            con.connect();

            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            writeFileParams(out);
            writeTextParams(out);
            
            // The terminating delimiter is the boundary wrapped in double dashes, followed here by
            // an extra blank line.
            out.writeBytes("--" + boundary + "--\r\n");
            out.writeBytes("\r\n");

            out.flush();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // For an error status HttpURLConnection throws from getInputStream, so failures
            // surface as an exception rather than as a returned body.
            InputStream is = con.getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            return bos.toByteArray();

        } finally {
            // Runs after the response bytes are collected, on success or failure.
            con.disconnect();
        }
    }
    
    private void writeTextParams(DataOutputStream out) throws Exception {
        for (Map.Entry<String,String> entry: textParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Each part is delimiter, header, blank line, body, CRLF; writeBytes keeps only the
            // low byte of each char, so keys must be ASCII, while the value itself is encoded as
            // UTF-8.
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"" + key
                    + "\"" + "\r\n");
            out.writeBytes("\r\n");

            // A null value is concatenated as the text null.
            out.write((value + "\r\n").getBytes("UTF-8"));
        }
    }
    
    private void writeFileParams(DataOutputStream out) throws Exception {
        for (Map.Entry<String,FileParameter> entry: fileParams.entrySet()) {
            String key = entry.getKey();
            FileParameter value = entry.getValue();

            /*
             * 文件参数, 二进制文件 Content-Disposition
             * :每个表单元素的描述 name:表单元素的名字 filename:该表单元素向服务器提交时的名字 Content-Type:提交的文件的类型
             */
            out.writeBytes("--" + boundary + "\r\n");
            // The filename is URL-encoded, so a b.txt is sent as a+b.txt.
            out.writeBytes("Content-Disposition: form-data; name=\"" + key
                    + "\"; filename=\""
                    + URLEncoder.encode(value.getFilename(), "UTF-8") + "\""
                    + "\r\n");
            out.writeBytes("Content-Type: " + value.getContentType() + "\r\n");
            out.writeBytes("\r\n");
            // For a local file this is where the file is read, whole, into memory.
            out.write(value.getContent());
            out.writeBytes("\r\n");
        }
    }
    
    /**
     * Reads the file lazily; the reported filename is the file's last path segment, not its full
     * path.
     */
    private static class LocalFileParameter implements FileParameter {
        
        private final File file;
        private final String contentType;
        
        private LocalFileParameter(File file, String contentType) {
            this.file = file;
            this.contentType = contentType;
        }
        
        @Override
        public String getContentType() {
            return contentType;
        }
        
        @Override
        public String getFilename() {
            return file.getName();
        }
        
        @Override
        public byte[] getContent() throws Exception {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Try-with-resources closes the file even when a read fails; chunks of up to 1024
            // bytes are appended until end of stream.
            try (FileInputStream fin = new FileInputStream(file)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fin.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
            }
            return bos.toByteArray();
            
        }
    }
    
    /**
     * Keeps the caller's array as given, so changes made to it before upload() are what gets sent.
     */
    private static class BytesFileParameter implements FileParameter {
        
        private final String filename;
        private final byte[] content;
        private final String contentType;
        
        private BytesFileParameter(String filename, byte[] content, String contentType) {
            this.filename = filename;
            this.content = content;
            this.contentType = contentType;
        }
        
        @Override
        public String getContentType() {
            return contentType;
        }
        
        @Override
        public String getFilename() {
            return filename;
        }
        
        @Override
        public byte[] getContent() throws Exception {
            return content;
        }
    }

    /**
     * upload() calls all three methods for every file part; getContent may throw, which aborts the
     * upload.
     */
    public interface FileParameter {
        public String getContentType();
        public String getFilename();
        public byte[] getContent() throws Exception;
    }
}
