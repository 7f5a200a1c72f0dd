/*
 * Relays the outcome of a notification disassociation task to the completion listener, passing the
 * error code through unchanged.
 */
package com.quatador.mobile.platform.phoenix.core;

public class DisassociateCallback implements DisassociateNotificationAsyncTask.OnDisassociateNotificationListener {
    public final OnDisassociateCompleteListener listener;

    public DisassociateCallback(PhoenixAccount account, OnDisassociateCompleteListener onDisassociateCompleteListener) {
        this.listener = onDisassociateCompleteListener;
    }

    @Override // com.quatador.mobile.platform.phoenix.core.DisassociateNotificationAsyncTask.OnDisassociateNotificationListener
    public void onSuccess() {
        // The listener must not be null, because both callbacks call it without a check.
        this.listener.onSuccess();
    }

    @Override // com.quatador.mobile.platform.phoenix.core.DisassociateNotificationAsyncTask.OnDisassociateNotificationListener
    public void onError(int errorCode) {
        this.listener.onError(errorCode);
    }
}
