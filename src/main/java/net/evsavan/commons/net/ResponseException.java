package net.evsavan.commons.net;

/**
 * An HTTP response whose status is not 200. The message holds the status code, the status
 * message and, when the server sent an error body, that body.
 */
public class ResponseException extends Exception {

    public ResponseException(int statusCode, String message) {
        super("HTTP " + statusCode + (message != null ? " " + message : ""));
    }

    public ResponseException(int statusCode, String message, String details) {
        super("HTTP " + statusCode + (message != null ? " " + message : "") + ": " + details);
    }
}
