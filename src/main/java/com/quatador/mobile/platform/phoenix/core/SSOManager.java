/*
 * Signs in every account that lacks a refresh token by trading its stored credentials for fresh
 * tokens, one account at a time. initSSO records the current username and starts SyncAccountsTask.
 * In the recovery flow that task first restores cached accounts, and it fetches the fs_c cookie
 * when needed. It then calls performSSO for each candidate, applies privacy settings, restores the
 * current user and sends started, changed and finished broadcasts. performSSO turns asynchronous
 * account calls into sequential steps by blocking on one ConditionVariable per flow, and the
 * ssoInProgress flag is shared between those steps and the response objects built with this
 * manager.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ConditionVariable;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.mobile.client.share.util.UiThreadUtils;
import com.yahoo.mobile.client.share.util.Util;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
 * SSOManager will perform sso for all accounts.
 */
public class SSOManager {

    /**
     * Cleared at the start of each flow in performSSO and read after the first wait. The follow-up
     * exchanges run only when it is true by then, so only code that ran during that wait can have
     * turned it on, such as the response objects that receive this manager.
     */
    @VisibleForTesting
    public boolean ssoInProgress;
    /**
     * initSSO reads this username from preferences before the sync. At the end of the sync it is
     * compared with the current account to fill previous_username, and the private
     * broadcastAccountChanged sends it. May be null.
     */
    public String username;

    /**
     * Sends the account-set-changed broadcast carrying the given account's username; setPackage
     * limits delivery to receivers inside this app's own package.
     */
    public static void notifyAccountSetChanged(SSOManager ssoManager, IAccount account, Context context) {
        Intent intent = new Intent("com.quatador.mobile.phoenix.account.set.changed");
        intent.putExtra("username", account.getUserName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Which flow runs depends on the credentials the account holds. With both an id token and a
     * device secret, it refreshes app credentials. If that sets ssoInProgress, it exchanges
     * identity credentials and, when isYahooAccountType() is true and there is no pw token, also
     * exchanges for an SSO token. Otherwise, with a non-empty pw token, it exchanges that token,
     * then identity credentials, then refreshes cookies. With neither, it returns without logging
     * anything. Each flow blocks the calling thread; the shown caller runs it from doInBackground.
     */
    public void performSSO(Context context, IAccount account, final boolean isRecoveryFlow) {
        // The cast throws ClassCastException for any IAccount that is not a PhoenixAccount.
        PhoenixAccount phoenixAccount = (PhoenixAccount) account;
        String idToken = phoenixAccount.getIdToken();
        String deviceSecret = phoenixAccount.getDeviceSecret();
        if (!TextUtils.isEmpty(idToken) && !TextUtils.isEmpty(deviceSecret)) {
            AuthManager manager = (AuthManager) AuthManager.getInstance(context);
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            final long startTime = System.currentTimeMillis();
            ssoInProgress = false;
            // One condition variable is reused for every wait in this flow. Each call hands it to
            // a response object, and block() waits until it is opened.
            final ConditionVariable cv = new ConditionVariable();
            //Phoenix to phoenix sso flow.
            analyticsTracker.trackEvent("phnx_to_phnx_sso_start", null);
            phoenixAccount.refreshAppCredentials(context, new SsoRecoveryResponse(this, isRecoveryFlow, analyticsTracker, account,
                    context, cv), true);
            cv.block();
            // close() resets the variable; without it the variable stays open and the next block()
            // would return before its response arrives.
            cv.close();
            if (ssoInProgress) {
                SsoSignInResponse ssoSignInResponse = new SsoSignInResponse(this, cv, account, context);
                phoenixAccount.exchangeIdentityCredentials(context, true, ssoSignInResponse);
                cv.block();
                cv.close();
                // Runs only when the manager reports isYahooAccountType() and no pw token was
                // stored by the exchanges above.
                if (manager.isYahooAccountType() && TextUtils.isEmpty(phoenixAccount.getPwToken())) {
                    phoenixAccount.exchangeForSsoToken(context, new UnlockOnRefreshResponse(this, cv));
                    cv.block();
                }
            }
            final long endTime = System.currentTimeMillis();
            // Wall-clock duration in milliseconds; e.g. startTime 1000 and endTime 1450 give p_dur
            // 450. When ssoInProgress stayed false it covers only the credential refresh.
            final long duration = endTime - startTime;
            HashMap<String, Object> params = new HashMap<>();
            params.put("p_dur", duration);
            AnalyticsTracker.getInstance().trackEvent("phnx_phoenix_to_phoenix_sso_time", params);
        } else {
            //ASDK to phoenix sso code path
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            AuthManager manager = (AuthManager) AuthManager.getInstance(context);
            String asdkToken = phoenixAccount.getPwToken();
            // An empty pw token means there is nothing to exchange, so no event is logged and the
            // account is left untouched.
            if (!TextUtils.isEmpty(asdkToken)) {
                final long startTime = System.currentTimeMillis();
                final ConditionVariable cv = new ConditionVariable();
                ssoInProgress = false;
                analyticsTracker.trackEvent("asdk_to_phnx_sso_start", null);

                // Exchange the asdk token for Phoenix tokens
                SsoLoginCallback loginCallback = new SsoLoginCallback(this, analyticsTracker, account, context, cv);
                // Without a valid device session, the exchange runs as a RefreshCallbackTask on
                // the shared thread pool. Otherwise the token request is built and posted inline.
                // Both paths report to loginCallback, which also holds cv.
                if (!phoenixAccount.isDeviceSessionValid()) {
                    RefreshCallbackTask refreshTokenTask = new RefreshCallbackTask(loginCallback, 2);
                    ThreadPoolExecutorSingleton.getInstance().execute(refreshTokenTask);
                } else {
                    AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
                    AuthConfig authConfig = new AuthConfig(context);
                    String clientId = authConfig.clientId;
                    String currentDeviceSecret = phoenixAccount.getDeviceSecret();
                    String fs_c = authManager.getFsc();
                    // fs_c holds a cookie header string; HttpCookie.parse returns its cookies and
                    // the first one's value is kept, e.g. "fs_c=abc; Path=/" gives "abc". An empty
                    // fs_c gives "", and a malformed header makes HttpCookie.parse throw
                    // IllegalArgumentException.
                    String fscookie = !TextUtils.isEmpty(fs_c) ? HttpCookie.parse(fs_c).get(0).getValue() : "";
                    TokenFetchCallback tokenCallback = new TokenFetchCallback(phoenixAccount, context, loginCallback);
                    String authCode = phoenixAccount.getPwToken();
                    // When the pw token is empty the token callback gets failure code -21 straight
                    // away and no request is sent.
                    if (TextUtils.isEmpty(authCode)) {
                        tokenCallback.onFailure(-21);
                    } else {
                        // Builds an OAuth token-exchange form. The pw token is the subject token.
                        // The actor token is the device secret when one exists, otherwise the fs_c
                        // cookie value, which may be an empty string.
                        Map<String, String> tokenHeaders = AuthHelper.buildHeaders(context, phoenixAccount);
                        String audience = new Uri.Builder().scheme("https").authority(AuthConfig.buildIdpHost(context)).build().toString();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("client_id", clientId);
                        params.put("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
                        params.put("requested_token_type", "urn:ietf:params:oauth:token-type:oath-tokens");
                        params.put("audience", audience);
                        if (!TextUtils.isEmpty(currentDeviceSecret)) {
                            params.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
                            params.put("actor_token", currentDeviceSecret);
                        } else {
                            params.put("actor_token_type", "urn:x-oath:params:oauth:token-type:fscookie");
                            params.put("actor_token", fscookie);
                        }
                        params.put("subject_token_type", "urn:x-oath:params:oauth:token-type:asdk_token");
                        params.put("subject_token", authCode);
                        // Both helpers add device parameters before encodeQuery runs, so those
                        // parameters end up in the form body.
                        AuthHelper.addDeviceParams(context, params);
                        AuthUrlBuilder.addDeviceParams(context, params);
                        String joinedParams = AuthUrlBuilder.encodeQuery(params);
                        AccountNetworkAPI networkAPI = AccountNetworkAPI.getInstance(context);
                        // Posts the form to the token endpoint; OAuthTokenResponseHandler passes
                        // the result to tokenCallback.
                        networkAPI.postForm(context, authConfig.getTokenUri().toString(), tokenHeaders, joinedParams, new OAuthTokenResponseHandler(tokenCallback));
                    }
                }
                // Waits for the exchange started above, whichever path ran, then resets cv for the
                // next step.
                cv.block();
                cv.close();

                // Runs only if ssoInProgress became true during the wait. Cookies are refreshed
                // only after the identity exchange's wait has returned.
                if (ssoInProgress) {
                    SsoAccountSyncCallback accountCallback = new SsoAccountSyncCallback(this, cv, manager, account, context);
                    phoenixAccount.exchangeIdentityCredentials(context, true, accountCallback);
                    cv.block();
                    cv.close();
                    account.refreshCookies(context, new SsoCookieRefreshCallback(this, cv));
                    cv.block();
                }

                final long endTime = System.currentTimeMillis();
                final long duration = endTime - startTime;
                HashMap<String, Object> params = new HashMap<>();
                params.put("p_dur", duration);
                AnalyticsTracker.getInstance().trackEvent("phnx_asdk_to_phoenix_sso_time", params);
            }
        }
    }

    /**
     * Reads the stored current username before any account changes. It then starts
     * SyncAccountsTask with this manager and the context, in that order, because doInBackground
     * reads them as objects[0] and objects[1]. Returns at once while the sync runs in the
     * background.
     */
    @Deprecated
    public void initSSO(Context context) {
        // The preference file is named after the app package; the username is null when none was
        // stored.
        username = context.
                getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE)
                .getString("username", null);
        new SyncAccountsTask().execute(this, context);
    }

    @VisibleForTesting
    public static class SyncAccountsTask extends AsyncTask {
        public static final int ACTION_NONE = 0;

        @Override
        public Object doInBackground(Object[] objects) {
            SSOManager ssoManager = (SSOManager) objects[0];
            Context context = (Context) objects[1];

            AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
            // True selects the recovery flow. It decides three things: whether cached accounts are
            // restored here, the isRecoveryFlow flag passed to performSSO, and whether the cached
            // current username is restored at the end.
            boolean useCachedAccounts = AccountRecoveryManager.shouldTriggerRecoveryFlow(context);
            // Restore cached accounts into the account manager.
            if (useCachedAccounts) {
                // Holds the AuthManager lock while adding accounts. Restores only on API 26 or
                // later, when the store_account_in_cache resource is true and the app is not an
                // instant app.
                synchronized (authManager) {
                    if (Build.VERSION.SDK_INT >= 26
                            && authManager.context.getResources().getBoolean(R.bool.store_account_in_cache)
                            && !authManager.context.getPackageManager().isInstantApp()) {
                        for (CachedAccount cachedAccount : CachedAccountListUtils.deserialize(
                                AppLinkChecker.PreferenceHelper.getPhoenixString(authManager.context, "phnx_cached_accounts_list"))) {
                            try {
                                // The account name comes from the id token's alias claim. A token
                                // that fails to parse throws JSONException, and that cached entry
                                // is skipped.
                                IdTokenClaims parsedToken = IdTokenClaims.parseIdToken(cachedAccount.getIdToken());
                                Account systemAccount = new Account(parsedToken.alias, authManager.accountType);
                                PhoenixAccount restoredAccount = new PhoenixAccount(authManager.accountManager, systemAccount);
                                boolean added;
                                try {
                                    // addAccountExplicitly returns false when the account already
                                    // exists, so an existing account keeps its own user data and
                                    // nothing from the cache overwrites it. A SecurityException is
                                    // rethrown wrapped in AuthenticatorSecurityException.
                                    added = authManager.accountManager.addAccountExplicitly(systemAccount, null, null);
                                } catch (SecurityException e) {
                                    throw new AuthenticatorSecurityException(e, authManager.accountManager);
                                }
                                if (added) {
                                    restoredAccount.putUserData("id_token", cachedAccount.getIdToken());
                                    restoredAccount.putUserData("device_secret", cachedAccount.getDeviceSecret());
                                    restoredAccount.setNotificationsEnabled(cachedAccount.getAutoLoggedIn());
                                    restoredAccount.setDeviceSessionValid(cachedAccount.getDeviceSessionValidState());
                                    authManager.populateAccountFields(restoredAccount, parsedToken);
                                }
                            } catch (JSONException e) {
                                // Skip cached accounts whose id token cannot be parsed
                            }
                        }
                    }
                }
            }

            // Sent after cached accounts are restored and before any SSO work starts.
            Intent startIntent = new Intent("com.quatador.mobile.phoenix.accounts.sso.started");
            startIntent.setPackage(context.getPackageName());
            context.sendBroadcast(startIntent);
            final AuthManager manager = (AuthManager) AuthManager.getInstance(context);
            //Get the "fs_c" cookie.
            if (manager.isYahooAccountType()) {
                final ConditionVariable cv = new ConditionVariable();
                if (TextUtils.isEmpty(manager.getFsc())) {
                    manager.sendFscBroadcast(null, cv);
                    cv.block();
                }
            }

            // Only accounts with an empty refresh token become SSO candidates. When Util.isEmpty
            // reports the array empty, an immutable empty list is used and the loops below do
            // nothing.
            Account[] accounts = manager.getFilteredAccounts();
            List<IAccount> accountsList;
            if (!Util.isEmpty(accounts)) {
                accountsList = new ArrayList<>();
                for (Account account : accounts) {
                    PhoenixAccount androidAccount = new PhoenixAccount(manager.accountManager, account);
                    if (TextUtils.isEmpty(androidAccount.getRefreshToken())) {
                        accountsList.add(androidAccount);
                    }
                }
            } else {
                accountsList = Collections.emptyList();
            }
            // performSSO blocks for each account, so accounts are signed in one after another and
            // this loop ends only when every flow has finished its waits.
            for (IAccount account : accountsList) {
                ssoManager.performSSO(context, account, useCachedAccounts);
            }
            // Privacy is applied only to candidates that now hold a token and are active, checked
            // after every SSO attempt has ended.
            for (IAccount account : accountsList) {
                PhoenixAccount androidAccount = (PhoenixAccount) account;
                if (androidAccount.hasToken() && account.isActive()) {
                    TrapHelper privacyHelper = manager.getPrivacyHelper();
                    privacyHelper.applyPrivacy(context, account);
                }
            }
            // In the recovery flow, the cached current username, if any, replaces the current
            // account before the finish broadcast reads it.
            if (useCachedAccounts) {
                String cachedUserName = AppLinkChecker.PreferenceHelper.getPhoenixString(authManager.context, "phnx_cached_username");
                if (!TextUtils.isEmpty(cachedUserName)) {
                    CurrentAccount.set(context, cachedUserName);
                }
            }
            // Posted to the UI thread; the broadcast carries the username read in initSSO, not the
            // one just set.
            UiThreadUtils.runOnUiThread(() -> ssoManager.broadcastAccountChanged(context));
            final Intent finishIntent = new Intent("com.quatador.mobile.phoenix.accounts.sso.finished");

            // previous_username is added only when a username was recorded before the sync and
            // differs from the current one. For example, "userA" before and "userB" now adds
            // "userA", while null before adds nothing.
            final String username = CurrentAccount.get(context);
            if (!TextUtils.isEmpty(ssoManager.username) && !ssoManager.username.equals(username)) {
                finishIntent.putExtra("previous_username", ssoManager.username);
            }
            finishIntent.setPackage(context.getPackageName());
            context.sendBroadcast(finishIntent);
            // Signed-in accounts are written to the cache after the finish broadcast. When
            // AccountRecoveryManager.isAuthenticator() is true, the cached list is then removed
            // from phoenix_preferences.
            authManager.cacheAccounts();
            if (AccountRecoveryManager.isAuthenticator()) {
                String preferenceFile = AppLinkChecker.PreferenceHelper.PREFERENCE_KEY;
                context.getSharedPreferences("phoenix_preferences", Context.MODE_PRIVATE).edit()
                        .remove("phnx_cached_accounts_list").apply();
            }
            return null;
        }

    }

    /** Tells the app that the SSO signed this account in. */
    static void broadcastAccountChanged(SSOManager ssoManager, IAccount account, Context context) {
        Intent intent = new Intent("com.quatador.mobile.phoenix.account.set.changed");
        intent.putExtra("username", account.getUserName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sends the change broadcast with the username field, which may be null when initSSO found
     * none.
     */
    private void broadcastAccountChanged(Context context) {
        Intent intent = new Intent("com.quatador.mobile.phoenix.account.set.changed");
        intent.putExtra("username", username);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
