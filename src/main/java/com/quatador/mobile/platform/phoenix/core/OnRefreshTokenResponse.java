package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link IAccount#refreshToken}: success, or an error code.
 */
public interface OnRefreshTokenResponse {
    void onSuccess();

    void onError(int errorCode);
}
