package com.quatador.mobile.platform.phoenix.core;

import android.os.ConditionVariable;

/**
 * Opens the condition variable when the refresh completes, whether it succeeded or failed
 */
public class UnlockOnRefreshResponse implements OnRefreshTokenResponse{

    /**
     * Either outcome only releases the waiter, so the signal alone does not tell success from
     * failure.
     */
    public final ConditionVariable signal;

    public UnlockOnRefreshResponse(SSOManager ssoManager, ConditionVariable conditionVariable) {
        signal = conditionVariable;
    }

    @Override
    public void onError(int code) {
        signal.open();
    }

    @Override
    public void onSuccess() {
        signal.open();
    }
}
