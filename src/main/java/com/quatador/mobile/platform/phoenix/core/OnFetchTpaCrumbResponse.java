package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link IAccount#fetchTpaCrumb}: the crumb, or an error code.
 */
public interface OnFetchTpaCrumbResponse {
    void onSuccess(String crumb);

    void onError(int errorCode);
}
