package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.Nullable;

/**
 * A failed call to the account server: the HTTP status (or one of the 2xxx transport codes), a
 * message and the response body when the server sent one.
 */
public class HttpConnectionException extends java.io.IOException {

    private final int respCode;
    @Nullable
    private final String respBody;

    public HttpConnectionException(int respCode, String message) {
        this(respCode, message, null);
    }

    public HttpConnectionException(int respCode, String message, @Nullable String respBody) {
        super(message);
        this.respCode = respCode;
        this.respBody = respBody;
    }

    public int getRespCode() {
        return respCode;
    }

    @Nullable
    public String getRespBody() {
        return respBody;
    }
}
