package com.quatador.mobile.platform.phoenix.core;

/**
 * Why DCR client-assertion parameters could not be made: a code and a message.
 */
public enum ClientAssertionErrorBody {
    CLIENT_ASSERTION_NOT_ENABLED(1, "Client assertion is not enabled"),
    CLIENT_ASSERTION_CLASS_MISSING(2, "Client assertion class is missing"),
    DCR_CLIENT_ID_EMPTY(3, "DCR client id is empty");

    public final int errorCode;
    public final String message;

    ClientAssertionErrorBody(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
