package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link IAuthManager#deleteAppInstanceAccount}.
 */
public interface DeleteAppInstanceAccountResponseListener {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
