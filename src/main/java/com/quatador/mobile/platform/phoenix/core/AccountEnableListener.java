package com.quatador.mobile.platform.phoenix.core;

/**
 * Result of enabling (toggling on) an account.
 */
public interface AccountEnableListener {

    enum AccountEnableError {
        NETWORK_ERROR,
        GENERAL_ERROR
    }

    void onSuccess();

    void onError(AccountEnableError error);
}
