package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link IAccount#fetchIdTokenHintForClientId}: the ID token to pass as hint, or an error code.
 */
public interface OnFetchIdTokenHintResponse extends OnBaseTokenResponse {
    void onSuccess(String idTokenHint);

    void onError(int errorCode);
}
