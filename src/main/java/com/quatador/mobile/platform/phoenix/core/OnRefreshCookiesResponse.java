package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link IAccount#refreshCookies}. A cookie refresh is a token refresh, so its listener
 * is also a token listener.
 */
public interface OnRefreshCookiesResponse extends OnRefreshTokenResponse {
    void onSuccess();

    void onError(int errorCode);
}
