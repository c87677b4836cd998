/*
 * JSON content-type constants and checks for both header strings and OkHttp MediaType values.
 */
package com.obvetec.sdk.base.network.http;

import okhttp3.MediaType;

public class ContentType {

    public static final String HEADER_NAME = "Content-Type";
    public static final String APPLICATION_JSON_VALUE = "application/json;charset=utf-8";
    public static final MediaType APPLICATION_JSON = MediaType.parse(APPLICATION_JSON_VALUE);


    public static boolean isJson(String mediaType){
        // Plain substring match on the exact value, so "application/json; charset=utf-8", which
        // has a space, does not match.
        return mediaType != null && mediaType.contains(APPLICATION_JSON_VALUE);
    }
    public static boolean isJson(MediaType mediaType){
        // Compares the full media type string, so "application/json" without a charset returns
        // false.
        return mediaType != null && mediaType.equals(APPLICATION_JSON);
    }
}
