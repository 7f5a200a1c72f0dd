package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link IAccount#getToken}: the access token, or an error code.
 */
public interface OnGetTokenResponse {
    void onTokenReceived(String token);

    void onError(int errorCode);
}
