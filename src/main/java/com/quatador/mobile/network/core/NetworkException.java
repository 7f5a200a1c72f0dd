package com.quatador.mobile.network.core;

/**
 * A failed network call: the HTTP response code (0 when no response came) and the message.
 */
public class NetworkException extends Exception {
    private final int mResponseCode;

    public NetworkException(String message, int responseCode) {
        super(message);
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
