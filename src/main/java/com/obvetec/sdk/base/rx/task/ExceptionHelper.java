/*
 * Turns a Retrofit HttpException into a user-facing Chinese message chosen by its HTTP status
 * code. Several codes share one message.
 */
package com.obvetec.sdk.base.rx.task;

import retrofit2.HttpException;

public class ExceptionHelper {
    /**
     * These are standard HTTP status codes used as switch labels.
     */
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;
    private static final int METHOD_FORBIDDEN = 405;

    public static String getHttpError(HttpException httpException) {
        String httpExceptionMsg;
        switch (httpException.code()) {
            case UNAUTHORIZED:
                httpExceptionMsg = "当前请求需要用户验证";
                break;
            // 403, 404 and 500 share one server-error message.
            case FORBIDDEN:
            case NOT_FOUND:
            case INTERNAL_SERVER_ERROR:
                httpExceptionMsg = "服务器异常，请稍后再试";
                break;
            case REQUEST_TIMEOUT:
                httpExceptionMsg = "请求超时,请稍后重试";
                break;
            case SERVICE_UNAVAILABLE:
                httpExceptionMsg = "服务器繁忙，请稍后再试";
                break;
            case BAD_GATEWAY:
                httpExceptionMsg = "网络异常，请检查手机网络";
                break;
            // 601 is not a standard HTTP status, yet it gets its own message.
            case 601:
                httpExceptionMsg = "网络异常，请稍后重试！";
                break;
            case GATEWAY_TIMEOUT:
                httpExceptionMsg = "网络异常，请检查手机网络重试";
                break;
            // Any other code, for example 400, gets the same message as 503.
            default:
                httpExceptionMsg = "服务器繁忙，请稍后再试";
                break;
        }
        return httpExceptionMsg;
    }
}
