package com.yahoo.onepush.notification.comet;

/**
 * A failed comet operation: a transport error, a refused request or a bad response.
 */
public class CometException extends Exception {

    public CometException(String message) {
        super(message);
    }

    public CometException(String message, Throwable cause) {
        super(message, cause);
    }
}
