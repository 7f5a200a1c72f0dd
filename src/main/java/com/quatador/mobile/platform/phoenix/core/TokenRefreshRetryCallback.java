/*
 * Bridges a token refresh back to an authenticated GET. After a successful refresh it repeats
 * AccountRequests.getWithAuth with the original context, account, tag, params, listener and
 * forceRefresh. On failure it passes the refresh error code to the listener with a null second
 * argument.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import java.util.Map;

/**
 * Retries the authenticated request once the token refresh has succeeded.
 */
public class TokenRefreshRetryCallback implements OnRefreshTokenResponse {
    public final Context context;
    public final PhoenixAccount account;
    public final String tag;
    public final Map params;
    public final AccountRequests.ResponseCallback listener;
    public final boolean forceRefresh;

    public TokenRefreshRetryCallback(Context context, PhoenixAccount account, String tag, Map params, AccountRequests.ResponseCallback listener, boolean forceRefresh) {
        this.context = context;
        this.account = account;
        this.tag = tag;
        this.params = params;
        this.listener = listener;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onError(int errorCode) {
        this.listener.onFailure(errorCode, null);
    }

    @Override
    public void onSuccess() {
        //Now redo the GET
        AccountRequests.getWithAuth(this.context, this.account, this.tag, this.params, this.listener, this.forceRefresh);
    }
}
