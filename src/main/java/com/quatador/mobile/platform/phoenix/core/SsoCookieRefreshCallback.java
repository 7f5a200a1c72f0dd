package com.quatador.mobile.platform.phoenix.core;

import android.os.ConditionVariable;

/**
 * Callback from cookie refresh request. The condition variable is opened on success as well as on error.
 */

public class SsoCookieRefreshCallback implements OnRefreshCookiesResponse {

    public final ConditionVariable condition;

    public SsoCookieRefreshCallback(final SSOManager ssoManager, final ConditionVariable condition) {
        this.condition = condition;
    }

    @Override
    public void onSuccess() {
        // Both outcomes open the condition, so a thread blocked on it is released whether the
        // refresh succeeds or fails.
        condition.open();
    }

    @Override
    public void onError(int error) {
        condition.open();
    }

}
