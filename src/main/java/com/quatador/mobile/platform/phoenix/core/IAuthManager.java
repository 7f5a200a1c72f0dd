/*
 * Lets callers look up accounts and run app-level account operations without the concrete
 * AuthManager, and holds the result codes, broadcast actions and preference keys used with it.
 * Several operations report back through the listener or callback passed in rather than through a
 * return value.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * IAuthManager provides abstraction layer of AuthManager.
 */
public interface IAuthManager {
    /**
     * Result codes lie in the range 9001 to 9004; 9002 and 9003 are deprecated.
     */
    @Deprecated
    int RESULT_CODE_ACCOUNT_LOGGED_IN = 9002;

    @Deprecated
    int RESULT_CODE_ACCOUNT_LOGGED_OUT = 9003;

    /**
     * Received after the logout process started.
     */
    int RESULT_CODE_ACCOUNT_LOGGING_OUT = 9004;

    /**
     * Received when there was an incident performing an action.
     */
    int RESULT_CODE_ERROR = 9001;

    String DEFER_SIGNIN_PROMPT = "DEFER_SIGNIN_PROMPT";

    String KEY_FEDERATED_IDP = "federatedIdp";


    /**
     * Broadcast actions for account events.
     */
    class AccountIntent {

        /**
         * Broadcast action strings for account events; receivers must match them exactly.
         */
        public static final String ACTION_ACCOUNTS_SSO_STARTED = "com.quatador.mobile.phoenix.accounts.sso.started";
        public static final String ACTION_ACCOUNTS_SSO_FINISHED = "com.quatador.mobile.phoenix.accounts.sso.finished";
        public static final String ACTION_ACCOUNT_REQUEST_TRAP = "com.quatador.mobile.phoenix.trap";
        public static final String ACTION_ACCOUNT_SET_CHANGED = "com.quatador.mobile.phoenix.account.set.changed";
    }

    /**
     * Both lookups return null when no account matches, and getAllAccounts is annotated never to
     * return null.
     */
    @Nullable
    IAccount getAccount(@NonNull String userName);
    @Nullable
    IAccount getAccountByYid(@NonNull String yid);
    @NonNull
    Set<IAccount> getAllAccounts();
    void getAppInstanceAccount(@NonNull Context context, @NonNull GetAppInstanceAccountResponseListener listener);
    void isGDPR(@Nullable IAccount account, @NonNull AccountGDPRStatusCallback accountGDPRStatusCallback);
    void killMyApp();
    void startAppLockIfRequired();
    void deleteAppInstanceAccount(@NonNull Context context, @NonNull DeleteAppInstanceAccountResponseListener responseListener);
    boolean isAppInstanceAccountPresent(@NonNull Context context);
    /**
     * Declares DcrClientAssertionException, so callers must handle the case where the assertion
     * parameters cannot be built.
     */
    Map<String, String> getDcrClientAssertionParams(@NonNull Context applicationContext) throws DcrClientAssertionException;

    INotificationManager getPhoenixCustomPushNotificationManager();

    /**
     * The account may be null, and the returned intent may also be null.
     */
    @Nullable
    Intent getTrapIntent(@NonNull Context context, @Nullable IAccount account);

    String KEY_PREVIOUS_USERNAME = "previous_username";

    String KEY_USERNAME = "username";
}
