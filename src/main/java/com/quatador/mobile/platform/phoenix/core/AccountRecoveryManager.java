package com.quatador.mobile.platform.phoenix.core;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Account recovery for the app that owns the account type's authenticator: when the system has
 * lost the accounts but the encrypted cached list is still there, the accounts are restored.
 */
public final class AccountRecoveryManager {

    static final String KEY_CACHED_ACCOUNTS = "phnx_cached_accounts_list";
    private static volatile boolean authenticator;

    private AccountRecoveryManager() {
    }

    /** Whether this app owns the authenticator, as found by the last {@link #checkAuthenticator}. */
    public static boolean isAuthenticator() {
        return authenticator;
    }

    public static void checkAuthenticator(@NonNull Context context) {
        String accountType = context.getString(R.string.account_type);
        boolean owner = false;
        for (AuthenticatorDescription description : AccountManager.get(context).getAuthenticatorTypes()) {
            if (accountType.equals(description.type)) {
                owner = context.getPackageName().equals(description.packageName);
                break;
            }
        }
        authenticator = owner;
    }

    /** True when this app owns the authenticator, no account of the type is left, and a cached list is. */
    public static boolean shouldTriggerRecoveryFlow(@NonNull Context context) {
        checkAuthenticator(context);
        if (!authenticator) {
            return false;
        }
        String accountType = context.getString(R.string.account_type);
        return AccountManager.get(context).getAccountsByType(accountType).length == 0
                && !TextUtils.isEmpty(AppLinkChecker.PreferenceHelper.getPhoenixString(context, KEY_CACHED_ACCOUNTS));
    }
}
