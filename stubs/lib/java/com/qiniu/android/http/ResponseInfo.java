// Stand-in for the Qiniu Android SDK's com.qiniu.android.http.ResponseInfo (the storage service
// is not available here): the outcome of one upload, an HTTP status or a negative local code.
package com.qiniu.android.http;

public final class ResponseInfo {

    public static final int ZeroSizeFile = -6;
    public static final int InvalidToken = -5;
    public static final int InvalidArgument = -4;
    public static final int InvalidFile = -3;
    public static final int Cancelled = -2;
    public static final int NetworkError = -1;

    /**
     * HTTP status of the upload response, or one of the negative codes above.
     */
    public final int statusCode;

    /**
     * Null on success; otherwise what went wrong.
     */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
