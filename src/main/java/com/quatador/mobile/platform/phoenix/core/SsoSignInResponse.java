/*
 * Completes a token refresh for SSO sign-in by opening signal on both outcomes, so a waiting
 * thread is released either way. On success it also has SSOManager broadcast that the account
 * changed.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.ConditionVariable;

/**
 * Opens the signal when the refresh completes and, on success, notifies SSOManager of the account
 */
public class SsoSignInResponse implements OnRefreshTokenResponse {
    public final ConditionVariable signal;
    public final IAccount account;
    public final Context context;
    public final SSOManager ssoManager;

    public SsoSignInResponse(SSOManager ssoManager, ConditionVariable signal, IAccount account, Context context) {
        this.ssoManager = ssoManager;
        this.signal = signal;
        this.account = account;
        this.context = context;
    }

    @Override
    public void onError(int errorCode) {
        signal.open();
    }

    @Override
    public void onSuccess() {
        // The signal opens before the broadcast, so the waiting thread may resume while the
        // broadcast is still being sent.
        signal.open();
        SSOManager.broadcastAccountChanged(ssoManager, account, context);
    }
}
