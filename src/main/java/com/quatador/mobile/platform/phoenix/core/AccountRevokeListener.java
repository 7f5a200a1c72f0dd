package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of revoking (signing out) an account: done, or the user must confirm before the
 * revoke is retried through {@code continuation}.
 */
public interface AccountRevokeListener {
    void onComplete();

    void onUserConfirmationRequired(Runnable continuation);
}
