/*
 * Relays the result of adding a recovery channel to an optional listener. Success calls onSuccess,
 * failure passes the error code to onError, and a null listener makes both calls do nothing.
 */
package com.quatador.mobile.platform.phoenix.core;

public class RecoveryChannelCallback implements AddRecoveryChannelAsyncTask.AddRecoveryChannelResponseListener {
    public final OnAddRecoveryChannel channel;

    public RecoveryChannelCallback(PhoenixAccount account, OnAddRecoveryChannel onAddRecoveryChannel) {
        this.channel = onAddRecoveryChannel;
    }

    @Override // com.quatador.mobile.platform.phoenix.core.AddRecoveryChannelAsyncTask.AddRecoveryChannelResponseListener
    public void onSuccess() {
        if (channel != null) {
            channel.onSuccess();
        }
    }

    @Override // com.quatador.mobile.platform.phoenix.core.AddRecoveryChannelAsyncTask.AddRecoveryChannelResponseListener
    public void onFailure(int errorCode) {
        if (channel != null) {
            channel.onError(errorCode);
        }
    }
}
