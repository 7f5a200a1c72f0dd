/*
 * Passes each onError and onSuccess call unchanged to the AccountEnableListener given to the
 * constructor, adding no behavior of its own.
 */
package com.quatador.mobile.platform.phoenix.core;

public class ForwardingAccountEnableListener implements AccountEnableListener {
    public final AccountEnableListener delegate;

    public ForwardingAccountEnableListener(AccountPickerActivity ref, AccountEnableListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onError(AccountEnableError error) {
        delegate.onError(error);
    }

    @Override
    public void onSuccess() {
        delegate.onSuccess();
    }
}
