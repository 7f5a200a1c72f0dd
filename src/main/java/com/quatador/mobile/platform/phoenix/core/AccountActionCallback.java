package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of an account action such as a profile fetch: success, or an error code and message.
 */
public interface AccountActionCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
