/*
 * Posts a map of name-value pairs as an application/x-www-form-urlencoded body through a wrapped
 * StringHttpClient and returns the response text. Setters forward to that client and return this
 * for chaining.
 */
package net.evsavan.commons.net;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import net.evsavan.commons.lang.Checks;
import net.evsavan.commons.lang.Networks;

public class NameValuePairPoster {

    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    
    private final StringHttpClient client;

    public NameValuePairPoster(String url) {
        // The form content type is fixed here and ends up in the Content-Type header with the
        // client's charset appended.
        this.client = new StringHttpClient(url, CONTENT_TYPE);
    }
    

    public NameValuePairPoster setConnectTimeout(int connectTimeout) {
        client.setConnectTimeout(connectTimeout);
        return this;
    }

    public NameValuePairPoster setReadTimeout(int readTimeout) {
        client.setReadTimeout(readTimeout);
        return this;
    }
    
    public NameValuePairPoster setSslContext(SSLContext sslContext) {
        client.setSslContext(sslContext);
        return this;
    }

    public NameValuePairPoster setHostNameVerifier(HostnameVerifier hostNameVerifier) {
        client.setHostNameVerifier(hostNameVerifier);
        return this;
    }

    public NameValuePairPoster setHttpProperty(String key, String value) {
        client.setHttpProperty(key, value);
        return this;
    }

    public NameValuePairPoster setRequestLogger(StringHttpClient.CallLogger requestLogger) {
        client.setRequestLogger(requestLogger);
        return this;
    }

    public NameValuePairPoster setResponseLogger(StringHttpClient.CallLogger responseLogger) {
        client.setResponseLogger(responseLogger);
        return this;
    }

    public NameValuePairPoster setRequestEncoder(StringHttpClient.RequestEncoder requestEncoder) {
        client.setRequestEncoder(requestEncoder);
        return this;
    }
    

    /**
     * A reader set here replaces the default one the client would build from its charset.
     */
    public NameValuePairPoster setResponseReader(StringHttpClient.ResponseReader responseReader) {
        client.setResponseReader(responseReader);
        return this;
    }
    
    public String post(Map<String,String> request) throws Exception {
        return post(request, null);
    }
    
    /**
     * A non-null charset is stored on the client and stays in effect for later posts; null leaves
     * the current one, UTF-8 by default.
     */
    public String post(Map<String,String> request, String charset) throws Exception {
        Checks.verifyNotNull(request, "request");
        if (charset != null) {
            client.setCharset(charset);
        }
        
        // Pairs are encoded with the client's charset, the same one named in the Content-Type
        // header.
        String requestText = Networks.forNameValuePair(request.entrySet(), client.getCharset());
        // Never gzipped; a non-2xx status throws from the client.
        return client.doPost(requestText);
    }
    
    public static NameValuePairPoster forRequest(String url) {
        return new NameValuePairPoster(url);
    }
    
}
