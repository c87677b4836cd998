/*
 * Reports whether a method name falls outside GET, POST, PUT and DELETE. The match is
 * case-sensitive, so "get" and null both count as not supported.
 */
package com.obvetec.sdk.base.network.http;

/**
 * HTTP methods the request rewriting accepts.
 */
public class HttpMethod {

    private static final String[] SUPPORT_METHODS = {"GET", "POST", "PUT", "DELETE"};

    private HttpMethod() {
    }

    public static boolean isNotSupportMethod(String method) {
        if (method == null) {
            return true;
        }
        for (String supportMethod : SUPPORT_METHODS) {
            if (supportMethod.equals(method)) {
                return false;
            }
        }
        return true;
    }
}
