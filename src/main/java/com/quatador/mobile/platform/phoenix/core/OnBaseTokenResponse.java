package com.quatador.mobile.platform.phoenix.core;

/**
 * The error half that the token callbacks share.
 */
public interface OnBaseTokenResponse {
    void onError(int errorCode);
}
