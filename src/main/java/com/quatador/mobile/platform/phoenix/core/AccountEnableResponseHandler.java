/*
 * Handles the result of a token request made to turn an account back on. On success it applies the
 * new credentials to the account, marks its notifications enabled, caches the accounts through the
 * auth manager, logs a success event and then tells the listener. On failure it logs the error
 * details and reports either a network error or a general error.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

public class AccountEnableResponseHandler implements AuthHelper.GetTokenAPIResponseListener {
    public final PhoenixAccount account;
    public final Context context;
    public final AccountEnableListener listener;

    public AccountEnableResponseHandler(PhoenixAccount account, Context context, AccountEnableListener listener) {
        this.account = account;
        this.context = context;
        this.listener = listener;
    }

    @Override // com.quatador.mobile.platform.phoenix.core.AuthHelper.GetTokenAPIResponseListener
    public void onSuccess(@NonNull AuthTokenResult tokenResponse2) {
        this.account.applySignInCredentials(this.context, tokenResponse2);
        this.account.setNotificationsEnabled(true);
        ((AuthManager) AuthManager.getInstance(this.context)).cacheAccounts();
        AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_toggle_on_account_success", null);
        // The listener is called last, after the account has been updated and the accounts cached.
        this.listener.onSuccess();
    }

    @Override // com.quatador.mobile.platform.phoenix.core.AuthHelper.GetTokenAPIResponseListener
    public void onFailure(int errorCode) {
        Map<String, Object> params = ErrorCodeMapper.putErrorDetails(null, errorCode);
        AnalyticsTracker.getInstance().trackEvent("phnx_manage_accounts_toggle_on_account_failure", params);
        // Only error code -24 becomes NETWORK_ERROR; every other code, including unknown ones, is
        // reported as GENERAL_ERROR.
        if (errorCode == -24) {
            this.listener.onError(AccountEnableListener.AccountEnableError.NETWORK_ERROR);
        } else {
            this.listener.onError(AccountEnableListener.AccountEnableError.GENERAL_ERROR);
        }
    }
}
