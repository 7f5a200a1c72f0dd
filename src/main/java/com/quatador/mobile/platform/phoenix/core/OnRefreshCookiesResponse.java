package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link IAccount#refreshCookies}.
 */
public interface OnRefreshCookiesResponse {
    void onSuccess();

    void onError(int errorCode);
}
