package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of {@link IAccount#addRecoveryChannel}.
 */
public interface OnAddRecoveryChannel {
    void onSuccess();

    void onError(int errorCode);
}
