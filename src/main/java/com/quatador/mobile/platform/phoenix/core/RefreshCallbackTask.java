package com.quatador.mobile.platform.phoenix.core;

/**
 * Reports a token request that cannot start because the account's device session is no longer
 * valid: the callback gets -21, the code that asks the user to sign in again. The id tells which
 * request it stands for (0 identity exchange, 1 token refresh, 2 SSO, 3 SSO token exchange).
 */
public class RefreshCallbackTask implements Runnable {

    public final OnRefreshTokenResponse callback;
    public final int id;

    public RefreshCallbackTask(OnRefreshTokenResponse callback, int id) {
        this.callback = callback;
        this.id = id;
    }

    @Override
    public void run() {
        callback.onError(-21);
    }
}
