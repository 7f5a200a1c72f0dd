/*
 * Refresh-token listener that ignores both outcomes; the helper passed in is not stored.
 */
package com.quatador.mobile.platform.phoenix.core;

public class NoOpRefreshTokenListener implements OnRefreshTokenResponse {

    public NoOpRefreshTokenListener(AuthHelper helper) {
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onSuccess() {
    }
}
