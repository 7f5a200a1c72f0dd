package com.quatador.mobile.platform.phoenix.core;

/**
 * Reports, from the shared pool, a token request that cannot start (the device session is no
 * longer valid, or the app-instance features are off): the callback gets -21, the code that asks
 * for a new sign-in. The id tells which request it stands for.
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
