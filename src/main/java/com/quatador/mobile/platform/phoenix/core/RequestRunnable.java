/*
 * Captures one account request so it can be replayed through AccountRequests.requestWithRetry.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import java.util.Map;

public final class RequestRunnable implements AccountRequests.Retryable {

    public final AccountRequests executor;
    public final Context context;
    public final PhoenixAccount account;
    public final String endpoint;
    public final Map params;

    public RequestRunnable(AccountRequests executor, Context context, PhoenixAccount account, String endpoint,
                    Map params) {
        this.executor = executor;
        this.context = context;
        this.account = account;
        this.endpoint = endpoint;
        this.params = params;
    }

    @Override
    public final int retry() {
        // Auth headers are built anew from the account on each retry rather than captured with the
        // other arguments. The params map is passed on as held.
        return executor.requestWithRetry(context, account, endpoint, executor.buildAuthHeaders(context, account),
                params, false );
    }

}
