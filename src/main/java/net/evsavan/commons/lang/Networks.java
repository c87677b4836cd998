package net.evsavan.commons.lang;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP connection helpers.
 */
public final class Networks {

    private Networks() {
    }

    /**
     * Opens an HTTP(S) connection. For https URLs a non-null sslContext and hostnameVerifier
     * replace the defaults; for plain http they are ignored.
     */
    public static HttpURLConnection connect(URL url, SSLContext sslContext, HostnameVerifier hostnameVerifier)
            throws IOException {
        URLConnection con = url.openConnection();
        if (!(con instanceof HttpURLConnection)) {
            throw new IOException("not an http(s) url: " + url);
        }
        if (con instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) con;
            if (sslContext != null) {
                https.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            if (hostnameVerifier != null) {
                https.setHostnameVerifier(hostnameVerifier);
            }
        }
        return (HttpURLConnection) con;
    }

    /**
     * Builds a form body "k1=v1&amp;k2=v2", each key and value URL-encoded with the charset.
     * A null value gives an empty one.
     */
    public static String forNameValuePair(Set<Map.Entry<String, String>> entries, String charset)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=');
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), charset));
            }
        }
        return sb.toString();
    }

    /**
     * An SSL context that accepts every server certificate (only for hosts the caller trusts by
     * other means, e.g. test servers with self-signed certificates).
     */
    public static SSLContext exemptSSLContext() throws KeyManagementException, NoSuchAlgorithmException {
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                // every client is accepted
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // every server is accepted
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustAll}, new SecureRandom());
        return context;
    }

    /**
     * A hostname verifier that accepts every host name; the companion of exemptSSLContext.
     */
    public static HostnameVerifier exemptHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
    }
}
