// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

/**
 * A business error: answered as {"code": code, "msg": msg, "data": null} with HTTP 200, the way
 * the app's converter expects it.
 */
public final class ApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Generic rejection of a request (bad input, wrong code, not allowed). */
    public static final int BAD_REQUEST = 400;
    /** Token missing, unknown or expired: the app logs out. */
    public static final int TOKEN_EXPIRED = 103;
    /** The user logged in elsewhere: the app logs out. */
    public static final int LOGGED_IN_ELSEWHERE = 104;

    final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    static ApiException bad(String msg) {
        return new ApiException(BAD_REQUEST, msg);
    }
}
