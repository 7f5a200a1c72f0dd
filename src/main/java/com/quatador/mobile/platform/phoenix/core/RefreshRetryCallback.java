/*
 * Ends an access-token refresh after a retry step. Success answers the account's queued refresh
 * callbacks under the listener's tag. Failure fails them in retry mode, which can mark the device
 * session invalid.
 */
package com.quatador.mobile.platform.phoenix.core;

public class RefreshRetryCallback implements OnRefreshTokenResponse {
    public final AccessTokenRefreshListener tokenRefreshListener;

    public RefreshRetryCallback(AccessTokenRefreshListener tokenRefreshListener) {
      this.tokenRefreshListener = tokenRefreshListener;
    }

    @Override
    public void onSuccess() {
      tokenRefreshListener.account.succeedRefresh(tokenRefreshListener.tag);
    }

    @Override
    public void onError(int errorCode) {
      tokenRefreshListener.account.failRefresh(errorCode, tokenRefreshListener.tag, true);
    }
}
