package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.Build;

import com.quatador.mobile.privacy.PrivacyTrapsManager;

/**
 * Revokes the account's tokens and removes the account from the AccountManager once the
 * revoke call completes.
 */
public class AccountRevokeHandler implements AuthHelper.RevokeTokenResponseListener {

    public final PhoenixAccount account;
    public final AccountRevokeListener listener;
    public final Context context;

    public AccountRevokeHandler(PhoenixAccount account, AccountRevokeListener listener, Context context) {
        this.account = account;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Calls revoke Token API with the refresh and DS values for the current
     * account passed to this handler.
     * @param handler AccountRevokeHandler handling the revocation
     * @param context Application Context
     */
    public static void revokeToken(AccountRevokeHandler handler, Context context) {
        // Passes this handler as the listener, so the result comes back to onError or onSuccess
        // below.
        AuthHelper.revokeTokenWithRetry(context, new AuthConfig(context), handler.account.getRefreshToken(), handler.account.getDeviceSecret(), handler, true);
    }

    // On PRECONDITION_REQUIRED asks the user to confirm before revoking again, otherwise removes the account
    @Override
    public void onError(AuthHelper.RevokeTokenResponseListener.RevokeTokenError errorType) {
        // This can repeat: each confirmed retry may hit PRECONDITION_REQUIRED again and prompt
        // again.
        if (errorType == AuthHelper.RevokeTokenResponseListener.RevokeTokenError.PRECONDITION_REQUIRED) {
            listener.onUserConfirmationRequired(() -> revokeToken(this, context));
        } else {
            // Any other error still removes the account locally even though the server revoke
            // failed.
            removeAccountAndClearData();
        }
    }

    public final void removeAccountAndClearData() {
        final String guid = this.account.getGUID();
        // API 22 and above remove the account synchronously. Older versions finish asynchronously
        // in AccountRemovalCallback, which repeats the same cleanup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.account.accountManager.removeAccountExplicitly(this.account.account);
            if (guid != null) {
                PrivacyTrapsManager.with(context).clearPrivacyDataForGuid(guid);
            }
            ((AuthManager) AuthManager.getInstance(context)).onAccountRemoved();
            listener.onComplete();
        } else {
            AccountRemovalCallback accountSignOutCallback = new AccountRemovalCallback(this, this.context, guid, listener);
            this.account.accountManager.removeAccount(this.account.account, accountSignOutCallback, null);
        }
    }

    // Called upon revoke success
    @Override
    public void onSuccess() {
        removeAccountAndClearData();
    }
}
