package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

/**
 * After a 401/403 from the traps request the identity credentials are exchanged; on success the
 * traps are fetched once more (without another retry), on failure the error is reported.
 */
public class RetryCallback implements AccountCallback {

    public final TrapFetchTask task;
    public final Context context;
    public final String accountId;
    public final String authHost;

    public RetryCallback(TrapFetchTask task, Context context, String accountId, String authHost) {
        this.task = task;
        this.context = context;
        this.accountId = accountId;
        this.authHost = authHost;
    }

    @Override
    public void onSuccess() {
        task.fetchTraps(context, accountId, false, authHost);
    }

    @Override
    public void onError(int errorCode) {
        ((AccountsHolder) task.callback).notifyError(errorCode);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        onError(errorCode);
    }
}
