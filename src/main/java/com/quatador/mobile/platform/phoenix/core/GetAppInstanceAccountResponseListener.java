package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link IAuthManager#getAppInstanceAccount}: the account, or an error code and message.
 */
public interface GetAppInstanceAccountResponseListener {
    void onSuccess(AppInstanceAccount appInstanceAccount);

    void onFailure(int errorCode, String errorMessage);
}
