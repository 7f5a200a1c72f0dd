/*
 * Wraps one Android Account and keeps its tokens, cookies, profile fields and flags as
 * AccountManager user data, reading through getStoredValue and writing through putUserData.
 * Network work goes through AuthHelper and AccountNetworkAPI and reports back through listeners:
 * token refresh, identity exchange, SSO exchange, id-token hint, crumb, profile fetch and revoke.
 * Refresh and exchange each have an AtomicBoolean in-progress flag and a pending-callback list.
 * Requests queue their callbacks, and only the caller that flips the flag sends a request; for
 * exchange this holds only when retry is set. The success and failure handlers then drain the
 * whole list. The static key names must be set before any instance is built.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.DeadObjectException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoenixAccount implements IAccount, IAuthHelperInfo {

    /**
     * These key names have no value in this class. They must be assigned before any PhoenixAccount is
     * built, because the constructor reads and writes several of them.
     */
    public static String tokenKey;
    public static String refreshTokenKey;
    public static String cookiesKey;
    public static String credentialsExpiryEpochKey;
    public static String credentialsTtlKey;
    public static String notificationsEnabledKey;
    public static String reauthorizeUserKey;
    public static String migrationDoneKey;
    public static String legacyTokenKey;
    public static String recoveryChannelKeyPrefix;
    public static String sessionActiveFlagKey;
    public static String sessionPrimaryFlagKey;
    public static String lastRefreshTimeKey;
    public static String lastUpdateTimeKey;
    public static String signedInFlagKey;
    public static String verifiedEmailsKey;
    public static String verifiedPhoneNumbersKey;
    /**
     * 24 × 3600 = 86,400 seconds.
     */
    public static final long SECONDS_PER_DAY = TimeUnit.HOURS.toSeconds(24);

    @VisibleForTesting
    public final AtomicBoolean refreshInProgress = new AtomicBoolean(false);
    @VisibleForTesting
    public final List<OnRefreshTokenResponse> pendingRefreshCallbacks = new ArrayList<>();
    /**
     * Only retry-mode exchanges set this flag. It is cleared by ExchangeCredentialsListener on
     * success, by failExchangeIdentity on failure, and by exchangeIdentityCredentials when the
     * session is invalid.
     */
    public final AtomicBoolean exchangeInProgress = new AtomicBoolean(false);
    /**
     * Locked on itself here and in ExchangeCredentialsListener, and emptied all at once by either
     * outcome.
     */
    public final List<OnRefreshTokenResponse> pendingExchangeCallbacks = new ArrayList<>();

    public AccountManager accountManager;
    public final Account account;

    /**
     * Runs both migrations on every construction, so the static keys must already be assigned. A
     * SecurityException from a write surfaces here as AuthenticatorSecurityException.
     */
    public PhoenixAccount(AccountManager accountManager, Account account) {
        this.account = account;

        this.accountManager = accountManager;

        // Move app token and refresh token stored under the old user data keys to the current keys
        String token = accountManager.getUserData(account, "access_token");
        String refreshToken = accountManager.getUserData(account, "refresh_token");
        // Each old entry is cleared only after its value is copied, so a later construction finds
        // nothing to move.
        if (!TextUtils.isEmpty(token)) {
            putUserData(tokenKey, token);
            putUserData("access_token", null);
        }
        if(!TextUtils.isEmpty(refreshToken)) {
            putUserData(refreshTokenKey, refreshToken);
            putUserData("refresh_token", null);
        }

        // One-time move of the reauthorize flag to its current key
        if (getStoredValue(migrationDoneKey) == null) {
            // The done marker is written before the old flag is checked, so the move is attempted
            // at most once, even when there is no old flag.
            putUserData(migrationDoneKey, "true");
            String reauth = accountManager.getUserData(account, "reauthorize_user");
            if (reauth != null) {
                String reAuthTimestamp = accountManager.getUserData(account, "reauthorize_user");
                putUserData(reauthorizeUserKey, reAuthTimestamp);
                putUserData("reauthorize_user", null);
            }
        }
    }

    public String getDeviceSecret() {
        // Locks on the class, so this read is serialized across every PhoenixAccount instance.
        synchronized (PhoenixAccount.class) {
            return accountManager.getUserData(account, "device_secret");
        }
    }

    /**
     * Written by saveIdentityCredentials, and used for the Bearer header in buildRequestHeaders
     * and getAuthorizationHeaders.
     */
    public String getIdentityAccessToken(){
        return accountManager.getUserData(account, "identity_access_token");
    }

    public List<HttpCookie> getIdentityCookies(){
        return AppLinkChecker.CookieParser.parseCookies(accountManager.getUserData(account, "identity_cookies"));
    }

    /**
     * Also written by saveIdentityCredentials.
     */
    public String getTcrumb() {
        return accountManager.getUserData(account, "tcrumb");
    }

    /**
     * The read path for keys chosen at run time. It is final, so subclasses cannot change how the
     * constructor reads.
     */
    public final String getStoredValue(String key) {
        return accountManager.getUserData(account, key);
    }

    /**
     * Get {@link Account} ID token
     *
     * @return idToken - {@link String} instance of Account id token
     */
    @Override
    public String getIdToken(){
        return accountManager.getUserData(account, "id_token");
    }

    /**
     * Get {@link Account} display name
     *
     * @return displayName - {@link String} instance of Account display name
     */
    @Override
    public String getDisplayName(){
        return accountManager.getUserData(account, "full_name");
    }

    /**
     * Get {@link Account} nickname
     *
     * @return nickname - {@link String} instance of Account nickname
     */
    @Override
    public String getNickname(){
        return accountManager.getUserData(account, "nickname");
    }

    /**
     * Get {@link Account} email
     *
     * @return email - {@link String} instance of Account email
     */
    @Override
    public String getEmail(){
        return accountManager.getUserData(account, "email");
    }

    /**
     * Get {@link Account} username
     *
     * @return username - {@link String} instance of Account username
     */
    @Override
    public String getUserName(){
        return accountManager.getUserData(account, "username");
    }

    /**
     * Get {@link Account} guid
     *
     * @return guid - {@link String} instance of Account guid
     */
    @Override
    public String getGUID(){
        return accountManager.getUserData(account, "guid");
    }

    @Override
    public String getToken(){
        // Read under the configurable tokenKey, which the constructor fills from the older
        // "access_token" entry.
        return getStoredValue(tokenKey);
    }

    /**
     * Get {@link Account} refresh token
     *
     * @return refreshToken - {@link String} instance of Account refresh token
     */
    @Override
    public String getRefreshToken(){
        return getStoredValue(refreshTokenKey);
    }

    /**
     * Get {@link Account} password token
     *
     * @return pwToken - {@link String} instance of Account password token
     */
    public String getPwToken(){
      // Holds the token that exchangeForSsoToken stores under "v2_t".
      return accountManager.getUserData(account,"v2_t");
    }

    /**
     * Get {@link Account} Y! ID
     *
     * @return yid - {@link String} instance of Account Y! ID
     */
    @Override
    public String getYid(){
        return accountManager.getUserData(account, "yid");
    }

    /**
     * Get {@link Account} issuer
     *
     * @return issuer - {@link String} instance of Account issuer
     */
    @Override
    public String getIssuer() {
        return accountManager.getUserData(account,"issuer");
    }

    /**
     * Get {@link Account} esid
     *
     * @return esid - {@link String} instance of esid
     */
    @Override
    public String getEsid(){
        return accountManager.getUserData(account,"esid");
    }

    /**
     * Get {@link Account} Elsid
     *
     * @return elsid - {@link String} instance of Elsid
     */
    @Override
    public String getElsid(){
        return accountManager.getUserData(account,"elsid");
    }

    /**
     * Get {@link Account} last name
     *
     * @return lastname - {@link String} instance of Account last name
     */
    @Override
    public String getLastName(){
        return accountManager.getUserData(account, "last_name");
    }

    /**
     * Get {@link Account} first name
     *
     * @return firstname - {@link String} instance of Account first name
     */
    @Override
    public String getFirstName(){
        return accountManager.getUserData(account, "first_name");
    }

    /**
     * Get {@link Account} registration time in seconds.
     *
     * @return registrationTimeInSeconds - {@link Long} registration time, or null if it can't be parsed
     */
    @Override
    public Long getRegistrationTimeInSeconds(){
      String regtime = accountManager.getUserData(account,"registration_time_epoch");
      try {
        // Long.valueOf(null) also throws NumberFormatException, so a missing value returns null as
        // well. For example, "123" gives 123, while "" or no entry gives null.
        return Long.valueOf(regtime);
      } catch (NumberFormatException exception) {
        return null;
      }
    }

    /**
     * Get {@link Account} cookies
     *
     * @return cookies - list of Account cookies
     */

    @NonNull
    @Override
    public List<HttpCookie> getCookies() {
      // Parses the raw cookie string that saveTokenResponse stored.
      String cookieValue = getStoredValue(cookiesKey);
      return AppLinkChecker.CookieParser.parseCookies(cookieValue);
    }

    /**
     * Set {@link Account} last update time.
     *
     * @param lastUpdateTime - {@link Long} instance of Account last update time
     */
    public void setLastUpdateTime(long lastUpdateTime){
        // Stored as decimal text, for example 5000 becomes "5000". applySignInCredentials passes
        // the app-lock last-unlock time here.
        putUserData(lastUpdateTimeKey, String.valueOf(lastUpdateTime));
    }

    /**
     * Set {@link Account} last refresh time.
     *
     * @param lastRefreshTime - {@link Long} instance of Account last refresh time
     */
    public void setLastRefreshTime(long lastRefreshTime) {
        // applySignInCredentials passes the app-lock interval here, not a timestamp.
        putUserData(lastRefreshTimeKey, String.valueOf(lastRefreshTime));
    }

    /**
     * Set {@link Account} session valid flag if account is active(valid).
     *
     * @param isSessionValid   - {@link Boolean} instance of Account session valid flag
     */
    public void setDeviceSessionValid(final boolean isSessionValid) {
        // Stored as "true" or "false"; the reader treats a missing entry as valid.
        putUserData("device_session_valid", Boolean.toString(isSessionValid));
    }

    public boolean isDeviceSessionValid() {
        String value = accountManager.getUserData(account, "device_session_valid");
        // Valid unless the stored text parses as false. Missing or empty gives true, "false" gives
        // false, and any other non-empty text except "true" in any case also gives false.
        return TextUtils.isEmpty(value) || Boolean.parseBoolean(value);
    }

    public boolean hasToken() {
        // Only null is tested, so an empty stored token still counts.
        return getToken() != null;
    }

    /**
     * Set {@link Account} session active flag.
     *
     * @param isSessionActive - {@link Boolean} instance of Account session active flag
     */
    public void setSessionActive(boolean isSessionActive) {
        putUserData(sessionActiveFlagKey, String.valueOf(isSessionActive));
    }

    /**
     * Set {@link Account} session primary flag.
     *
     * @param isSessionPrimary - {@link Boolean} instance of Account session primary flag
     */
    public void setSessionPrimary(boolean isSessionPrimary){
        putUserData(sessionPrimaryFlagKey, String.valueOf(isSessionPrimary));
    }

    /**
     * Set {@link Account} signedIn flag.
     *
     * @param isSignedIn - {@link Boolean} instance of Account signedIn.
     */
    public void setSignedIn(boolean isSignedIn){
        putUserData(signedInFlagKey, String.valueOf(isSignedIn));
    }

    /**
     * Store a user data value for the account; a DeadObjectException is only logged.
     *
     * @param key {@link String} instance of Account user data key
     * @param value {@link String} instance of Account user data value
     */
    public final void putUserData(String key, String value) {
        try {
            accountManager.setUserData(account, key, value);
        } catch (SecurityException exception) {
            // The security failure is wrapped together with the AccountManager, so callers get
            // this package's exception type.
            throw new AuthenticatorSecurityException(exception, accountManager);
        } catch (RuntimeException exception) {
          // In this case the caller is not told that the write did not complete; only an analytics
          // error records it.
          if (UiUtils.isCausedBy(exception, DeadObjectException.class)) {
            AnalyticsTracker.getInstance().logError("phnx_dead_object_exception", "DeadObjectException in setUserData for key:" + key);
          } else {
            throw exception;
          }
        }
    }

    public boolean isSignedIn() {
        // A missing flag parses as false.
        return Boolean.parseBoolean(getStoredValue(signedInFlagKey));
    }

    /**
     * Combines concurrent refresh requests. Each non-null callback is queued, only the caller that
     * flips refreshInProgress does the work, and succeedRefresh or failRefresh then answers the
     * whole queue. An invalid device session answers only this caller, with error 1 on the thread
     * pool, and queues nothing.
     */
    public void refreshAccessToken(@NonNull Context context, @Nullable OnRefreshTokenResponse onRefreshTokenResponse, String tag) {
        if (!isDeviceSessionValid()) {
            if (onRefreshTokenResponse != null) {
                ThreadPoolExecutorSingleton.getInstance().execute(new RefreshCallbackTask(onRefreshTokenResponse, 1));
            }
            return;
        }
        if(onRefreshTokenResponse != null) {
            synchronized (pendingRefreshCallbacks) {
                pendingRefreshCallbacks.add(onRefreshTokenResponse);
            }
        }
        // getAndSet checks and claims the flag in one atomic step, so two callers cannot both
        // start a refresh. The losing caller's callback is already queued.
        if (refreshInProgress.getAndSet(true)) {
            return;
        }

        long now = System.currentTimeMillis();
        long lastSuccessRefreshTimestamp = 0L;
        // A missing or unparsable timestamp leaves 0. The difference is then the whole current
        // epoch time in milliseconds, far above the interval, so the network refresh runs.
        String stringRefreshTime = accountManager.getUserData(account, "account_app_token_last_success_refresh_timestamp");
        try {
            lastSuccessRefreshTimestamp = Long.parseLong(stringRefreshTime);
        } catch (NumberFormatException ignore) {
        }
        long diff = now - lastSuccessRefreshTimestamp;

        JSONObject domainConfig = PhoenixRemoteConfigManager.getInstance(context).getDomainConfig();
        int retryMilliseconds = 2500;
        if (domainConfig != null) {
            // The interval defaults to 2500 ms when the config is missing or has no such key.
            retryMilliseconds = domainConfig.optInt("app_credentials_retry_interval_in_milliseconds", 2500);
        }
        // With the default 2500 ms: a last success 1000 ms ago gives false, so the refresh is
        // skipped and queued callbacks succeed at once. A last success 3000 ms ago gives true, so
        // a network refresh runs.
        boolean shouldExchangeCookies = diff >= retryMilliseconds;

        if (!shouldExchangeCookies) {
            // No network call is made; this clears refreshInProgress and reports success to every
            // queued callback.
            succeedRefresh(tag);
        } else {
            AnalyticsTracker.getInstance().logEvent("phnx_refresh_token", AnalyticsTracker.buildParams(null, tag));
            // The listener gets this account and tag. RefreshRetryCallback reads both back from it
            // to end the refresh.
            AuthHelper.refreshToken(context, this, new AuthConfig(context), getDeviceSecret(), new AccessTokenRefreshListener(this, context, tag));
        }
    }

    @Override
    public void refreshCookies(@NonNull Context context, @Nullable OnRefreshCookiesResponse onRefreshCookiesResponse) {
        // Same path as refreshToken; only the analytics tag differs.
        this.refreshAccessToken(context, onRefreshCookiesResponse, "refresh_cookies");
    }

    @Override
    public void refreshToken(@NonNull Context context, @Nullable OnRefreshTokenResponse onRefreshTokenResponse) {
        this.refreshAccessToken(context, onRefreshTokenResponse, "refresh_token");
    }

    /**
     * Trades the stored id token and device secret for an SSO token in one form POST, stores it
     * under "v2_t", and hands the FS cookie to AuthManager. Nothing is combined here: each call
     * sends its own request, and only its own callback is told.
     */
    public void exchangeForSsoToken(@NonNull final Context context, final @NonNull OnRefreshTokenResponse onRefreshTokenResponse) {
        if (!isDeviceSessionValid()) {
            // Error 3 is posted to the thread pool rather than delivered inline.
            ThreadPoolExecutorSingleton.getInstance().execute(new RefreshCallbackTask(onRefreshTokenResponse, 3));
            return;
        }
        final AuthManager am = (AuthManager) AuthManager.getInstance(context);
        final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.logEvent("phnx_to_asdk_sso_start", null);

        final AuthConfig authConfig = new AuthConfig(context);
        String deviceSecret = getDeviceSecret();
        final AuthHelper.GetTokenAPIResponseListener tokenAPIResponseListener = new AuthHelper.GetTokenAPIResponseListener() {
            @Override
            public void onSuccess(@NonNull AuthTokenResult authTokenResult) {
                tracker.logEvent("phnx_to_asdk_sso_success", null);
                putUserData("v2_t", authTokenResult.accessToken);

                // cookie stays empty if there is no FS entry or the JSON cannot be parsed, and
                // setFsc still receives the empty string. For example,
                // [{"name":"A","value":"1"},{"name":"FS","value":"x"}] gives "FS=x".
                String cookies = authTokenResult.cookies, cookie = "";
                try {
                    JSONArray jsonArray = new JSONArray(cookies);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String cookieName = obj.getString("name");
                        String cookieValue = obj.getString("value");

                        if (cookieName.equals("FS")) {
                            cookie = cookieName + "=" + cookieValue;
                            // Stops at the first FS entry; any later one is ignored.
                            break;
                        }
                    }
                } catch (Exception ignore) {
                }

                am.setFsc(cookie, true);
                onRefreshTokenResponse.onSuccess();
            }

            @Override
            public void onFailure(int errorCode) {
                tracker.logFailure("phnx_to_asdk_sso_failure", errorCode, null);
                onRefreshTokenResponse.onError(errorCode);
            }
        };
        String pendingToken = getIdToken();
        // Checked after the listener is built, so a missing secret or id token reports -20 through
        // the same failure path, analytics event included.
        if (TextUtils.isEmpty(deviceSecret) || TextUtils.isEmpty(pendingToken)) {
            tokenAPIResponseListener.onFailure(-20);
            return;
        }
        Map<String, String> headers = AuthHelper.buildHeaders(context, this);
        // Client assertion params stay empty unless DCR supplies them
        String clientId = authConfig.clientId;
        Map<String, String> clientAssertionParams = new HashMap<>();
        // DCR applies only from API level 23 (M). If no assertion params come back, the configured
        // client id is kept.
        if (AuthHelper.isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String dcrClientId = AuthHelper.getDcrClientId(context);
            clientAssertionParams = AuthHelper.getClientAssertionParams(context, authConfig, dcrClientId);

            if (!clientAssertionParams.isEmpty()) {
                clientId = dcrClientId;
            }
        }

        // Token exchange request parameters
        HashMap<String, String> params = CoreUtils.StringBuilderFactory.newStringMap(
            "client_id", clientId,
            "grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");
        params.put("requested_token_type", "urn:x-oath:params:oauth:token-type:asdk_token");
        params.put("audience", "androidasdk");
        params.put("actor_token_type", "urn:x-oath:params:oauth:token-type:device_secret");
        params.put("actor_token", deviceSecret);
        params.put("subject_token_type", "urn:ietf:params:oauth:token-type:id_token");
        params.put("subject_token", pendingToken);
        // putAll replaces any earlier key of the same name, and the two device-param calls then
        // add their own entries.
        params.putAll(clientAssertionParams);
        AuthHelper.addDeviceParams(context, params);
        AuthUrlBuilder.addDeviceParams(context, params);
        // The params are encoded as the form body, and the response handler wraps the listener
        // built above.
        AccountNetworkAPI.getInstance(context).postForm(context, authConfig.getTokenUri().toString(), headers, AuthUrlBuilder.encodeQuery(params), new AccountNetworkResponseHandler(tokenAPIResponseListener));
    }

    @VisibleForTesting
    public void refreshAppCredentials(@NonNull final Context context, @NonNull final OnRefreshTokenResponse response, final boolean retry) {
        if (!isDeviceSessionValid()) {
            ThreadPoolExecutorSingleton.getInstance().execute(new ErrorReportRunnable(response, 1));
            return;
        }
        AuthConfig authConfig = new AuthConfig(context);
        String deviceSecret = getDeviceSecret();
        AuthHelper.exchangeIdToken(context, this, authConfig, deviceSecret, new AuthHelper.GetTokenAPIResponseListener() {
            @Override
            public void onSuccess(@NonNull AuthTokenResult authTokenResult) {
                // The credentials are stored before response.onSuccess, so the exchange that
                // ExchangeRetryCallback re-runs reads the new refresh token.
                applySignInCredentials(context, authTokenResult);
                response.onSuccess();
            }

            @Override
            public void onFailure(int errorCode) {
                notifyError(errorCode, response, retry);
            }
        });
    }

    @VisibleForTesting
    public void applySignInCredentials(Context context, AuthTokenResult authTokenResult) {
        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        // Validity is restored first, so later readers in these steps treat the account as active.
        setDeviceSessionValid(true);
        saveTokenResponse(authTokenResult);

        if (!TextUtils.isEmpty(authTokenResult.deviceSecret)) {
            authManager.setDeviceSecretForAll(authTokenResult.deviceSecret);
        }
        if (TextUtils.isEmpty(authManager.getPushToken())) {
            AnalyticsTracker.getInstance().logError("phnx_push_token_get_with_null_or_empty_Account_onSuccessfulSignInWithSharedCredentials", authManager.getPushToken());
        }
        authManager.startTaskForAccount(this, true);
        INotificationManager notificationManager = authManager.notificationManager;
        if (notificationManager != null) {
            notificationManager.subscribe(this);
        }
        // Runs only while the signed-in flag is not yet true, so later credential refreshes do not
        // overwrite these values.
        if (!isSignedIn()) {
            AppLockManager appLockManager = AppLockManager.getInstance();
            // The mapping is: account-lock enabled to session active, app-lock enabled to session
            // primary, lock interval to last refresh time, and last unlock time to last update
            // time.
            setSessionActive(appLockManager.isAccountLockEnabled(context));
            setSessionPrimary(appLockManager.isAppLockEnabled(context));
            setLastRefreshTime(appLockManager.getLockInterval(context));
            setLastUpdateTime(appLockManager.getLastUnlockTime(context));
            // Set last, so an exception in the lines above leaves the flag false and the copy is
            // tried again on the next call.
            setSignedIn(true);
        }
    }

    @Override
    public String getBrand() {
        return accountManager.getUserData(account, "brand");
    }

    @Override
    public boolean isActive() {
        return isDeviceSessionValid();
    }

    @Override
    public String getImageUri() {
        return accountManager.getUserData(account, "image_uri");
    }

    /** Stores the avatar's address after an upload. */
    public void setImageUri(String imageUri) {
        putUserData("image_uri", imageUri);
    }

    /**
     * Expiry epoch and TTL are always written, even when expiresIn is empty. Token, refresh token
     * and cookies keep their old values when the result leaves them empty, so a partial response
     * does not erase them.
     */
    public void saveTokenResponse(@NonNull AuthTokenResult authTokenResult) {
        String expiresInSecs = authTokenResult.expiresIn;
        String expiresEpoch = AccountHelper.toExpiryEpoch(expiresInSecs);
        // isCredentialsExpiringSoon later compares the time left before this epoch with this TTL.
        putUserData(credentialsExpiryEpochKey, expiresEpoch);
        putUserData(credentialsTtlKey, expiresInSecs);

        String token = authTokenResult.accessToken;
        if(!TextUtils.isEmpty(token)) {
            putUserData(tokenKey, token);
        }

        String refreshToken = authTokenResult.refreshToken;
        if (!TextUtils.isEmpty(refreshToken)) {
            putUserData(refreshTokenKey, refreshToken);
        }

        String cookies = authTokenResult.cookies;
        if(!TextUtils.isEmpty(cookies)) {
            putUserData(cookiesKey, cookies);
        }
    }

    /**
     * Unlike saveTokenResponse, every field is written unconditionally, so an empty field in the
     * result replaces the stored one.
     */
    public void saveIdentityCredentials(@NonNull AuthTokenResult authTokenResult) {
        putUserData("identity_credentials_expiry_time_epoch", AccountHelper.toExpiryEpoch(authTokenResult.expiresIn));
        setDeviceSessionValid(true);
        putUserData("identity_access_token", authTokenResult.accessToken);
        putUserData("identity_cookies", authTokenResult.cookies);
        putUserData("tcrumb", authTokenResult.tcrumb);
    }

    /**
     * True once the seconds left fall to or below TTL × refresh percentage. For example, with TTL
     * 3600, percentage 0.25 and expiry 800 s away, 800 ≤ 900 gives true, while 1000 s away gives
     * false. A missing epoch parses as 0, so the time left is negative and the result is true. A
     * missing TTL gives 0, so the result is true only once the credentials have expired.
     */
    public boolean isCredentialsExpiringSoon(Context context) {
        String epoch = getStoredValue(credentialsExpiryEpochKey);
        long expiryTimeTtl = 0L;
        long expiryEpoch = 0L;
        try {
            expiryEpoch = Long.parseLong(epoch);
        } catch (NumberFormatException ignore) {
        }
        // The stored epoch is compared in seconds, so the millisecond clock is divided by 1000.
        long expiryTimeInSeconds = expiryEpoch - System.currentTimeMillis() / 1000L;
        float expiryTimePercentageLimit = PhoenixRemoteConfigManager.getInstance(context).getCredentialsRefreshPercentage();
        float secondsUntilExpiry = expiryTimeInSeconds;
        String ttl = getStoredValue(PhoenixAccount.credentialsTtlKey);
        try {
            expiryTimeTtl = Long.parseLong(ttl);
        } catch (NumberFormatException ignore) {
        }
        return secondsUntilExpiry <= expiryTimeTtl * expiryTimePercentageLimit;
    }

    @Override
    public long getCredentialsExpiryTimeInSeconds() {
        // Returns 0 when the epoch is missing or not a number.
        String epoch = getStoredValue(credentialsExpiryEpochKey);
        try {
            return Long.parseLong(epoch);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    @Override
    public void addRecoveryChannel(@NonNull Context context, @NonNull String metadata, @Nullable String friendlyName, @NonNull OnAddRecoveryChannel addRecoveryChannelResponse) {
        // Initialize account recovery callback that is to notify outside
        RecoveryChannelCallback recoveryChannelCallback = new RecoveryChannelCallback(this, addRecoveryChannelResponse);
        WeakReference<RecoveryChannelCallback> reference = new WeakReference<>(recoveryChannelCallback);
        // The task holds the callback until its result is delivered: the weak reference alone would let it be collected
        new AddRecoveryChannelAsyncTask(reference) {
            final RecoveryChannelCallback callback = recoveryChannelCallback;
        }.execute(context, getUserName(), friendlyName, metadata, account.type);
    }

    public boolean isNotificationsEnabled() {
        // Enabled by default when no value is stored
        final String notificationEnabled = getStoredValue(notificationsEnabledKey);
        return (TextUtils.isEmpty(notificationEnabled) || Boolean.parseBoolean(notificationEnabled));
    }

    public void setNotificationsEnabled(boolean enabled) {
        putUserData(notificationsEnabledKey, Boolean.toString(enabled));
    }

    /**
     * Returns whether the given account recovery channel is enabled
     * @param channel recovery channel name
     * @return boolean
     */
    public boolean isRecoveryChannelEnabled(String channel) {
        // By default, all recovery channels are in enabled state
        String recoveryChannelState = getStoredValue(recoveryChannelKeyPrefix + channel);
        // Unlike isNotificationsEnabled, only a missing entry means enabled; a stored empty string
        // parses as false.
        return recoveryChannelState == null || Boolean.parseBoolean(recoveryChannelState);
    }

    public void clearAccountTraps() {
        // Writing null clears the entry.
        putUserData("account_traps", null);
    }

    public void clearPendingNotification() {
      putUserData("account_pending_notif", null);
    }

    /**
     * This function sets account recovery channel state
     * @param channel recovery channel name
     * @param enabled whether the channel is enabled
     */
    public void setRecoveryChannelFlag(String channel, boolean enabled) {
        // The key is built with KeyFormatter, while isRecoveryChannelEnabled reads prefix +
        // channel directly. Both must give the same key for the flag to be read back.
        putUserData(CoreUtils.KeyFormatter.format(new StringBuilder(), recoveryChannelKeyPrefix, channel), String.valueOf(enabled));
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares GUIDs. Every account without a GUID hashes to 0,
        // and an event is logged on each such call.
        String guid = getGUID();
        if (guid == null) {
            AnalyticsTracker.getInstance().logEvent("phnx_empty_guid", null);
            return 0;
        }
        return guid.hashCode();
    }

    /**
     * Uses the identity access token rather than the app token from getToken. The cookie headers
     * are chosen by this account's GUID.
     */
    public Map<String, String> buildRequestHeaders(Context context) {
        // Bearer token plus cookie headers
        HashMap<String, String> map = new HashMap<>();
        map.put("Authorization", CoreUtils.StringBuilderFactory.newBuilder("Bearer ").append(getIdentityAccessToken()).toString());
        map.putAll(PhoenixUtils.CookieHeaders.buildCookieHeader(context, this.getGUID()));
        return map;
    }

    @Override
    public Map<String, String> getAuthorizationHeaders() {
        // Returns null, not an empty map, when no identity token is stored.
        if (!TextUtils.isEmpty(getIdentityAccessToken())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Authorization", CoreUtils.StringBuilderFactory.newBuilder("Bearer ").append(getIdentityAccessToken()).toString());
            return map;
        }
        return null;
    }

    /**
     * Blocks the calling thread, with no timeout, until a needed exchange reports back. It returns
     * at once when the stored identity expiry is more than minimumValidityDurationSecs away. A
     * missing expiry counts as 0, which triggers an exchange. For example, with expiry 300 s away
     * and a minimum of 600, 300 ≤ 600, so it exchanges and waits.
     */
    public void ensureIdentityCredentials(final Context context, long minimumValidityDurationSecs) {
        final String deadline = accountManager.getUserData(account, "identity_credentials_expiry_time_epoch");
        long expiry;
        try {
            expiry = Long.parseLong(deadline);
        } catch (NumberFormatException exception) {
            expiry = 0;
        }
        long currentTimeSec = System.currentTimeMillis()/1000;
        long delta = expiry - currentTimeSec;

        final ConditionVariable conditionVariable = new ConditionVariable();
        if (delta <= minimumValidityDurationSecs) {
            // retry=true joins any exchange already running instead of sending a second one.
            // Success and error both release the wait, and the outcome itself is not returned.
            exchangeIdentityCredentials(context, true, new OnRefreshTokenResponse() {
                @Override
                public void onSuccess() {
                    conditionVariable.open();
                }

                @Override
                public void onError(int i) {
                    conditionVariable.open();
                }
            });
            conditionVariable.block();
        }
    }

    public void revokeAccount(Context context, AccountRevokeListener accountRevokeListener, Boolean revokeAll) {
      // With a null context nothing happens and the listener is never told.
      if (context == null) return;
      // RevokeCallback does the local cleanup on every outcome except a confirmation request.
      AuthHelper.revokeTokenWithRetry(context, new AuthConfig(context), getRefreshToken(), null, new RevokeCallback(this, accountRevokeListener, context), revokeAll);
    }

    @Override
    public boolean equals (@Nullable Object anObject) {
        if (this == anObject) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals a PhoenixAccount.
        if (anObject == null || anObject.getClass() != PhoenixAccount.class) {
            return false;
        }
        PhoenixAccount anAccount = (PhoenixAccount)anObject;
        // Two accounts without a GUID compare equal.
        return TextUtils.equals(getGUID(), anAccount.getGUID());
    }

    public void disassociate(@NonNull Context context, @Nullable OnDisassociateCompleteListener disassociateResponse) {
        DisassociateCallback disassociateCallback = null;
        // The callback is optional; without one, the task gets null.
        if (disassociateResponse != null) {
            disassociateCallback = new DisassociateCallback(this,  disassociateResponse);
        }
        new DisassociateNotificationAsyncTask(disassociateCallback).execute(context, getUserName(), account.type);
    }

    @Override
    public void fetchIdTokenHintForClientId(@NonNull final Context context, @NonNull final String clientId, @NonNull final OnFetchIdTokenHintResponse onFetchIdTokenHintResponse) {
        if (!isDeviceSessionValid()) {
            ThreadPoolExecutorSingleton.getInstance().execute(new DeferredActionRunnable(onFetchIdTokenHintResponse, 1));
            return;
        }
        final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.logEvent("phnx_fetch_id_token_hint", null);

        final AuthConfig authConfig = new AuthConfig(context);
        final AuthHelper.GetTokenAPIResponseListener listener = new AuthHelper.GetTokenAPIResponseListener() {
            @Override
            public void onSuccess(@NonNull AuthTokenResult authTokenResult) {
                tracker.logEvent("phnx_fetch_id_token_hint_success", null);
                onFetchIdTokenHintResponse.onSuccess(authTokenResult.idToken);
            }

            @Override
            public void onFailure(int errorCode) {
                final Map<String, Object> params = ErrorCodeMapper.putErrorDetails(null, errorCode);
                tracker.logEvent("phnx_fetch_id_token_hint_failure", params);
                onFetchIdTokenHintResponse.onError(errorCode);
            }
        };

        String refreshToken = getRefreshToken();
        if (TextUtils.isEmpty(refreshToken)) {
            listener.onFailure(-21);
            return;
        }

        Map<String, String> headers = AuthHelper.buildHeaders(context, this);

        // Client assertion params stay empty unless DCR supplies them
        String oAuthClientId = authConfig.clientId;
        Map<String, String> clientAssertionParams = new HashMap<>();
        if (AuthHelper.isDcrEnabled(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String preferenceKey = AppLinkChecker.PreferenceHelper.PREFERENCE_KEY;
            // The DCR client id is read directly from the "phoenix_preferences" shared
            // preferences, defaulting to an empty string.
            final String dcrClientId = context.getSharedPreferences("phoenix_preferences", 0).getString("dcr_client_id", "");
            clientAssertionParams = AuthHelper.getClientAssertionParams(context, authConfig, dcrClientId);

            if (!clientAssertionParams.isEmpty()) {
                oAuthClientId = dcrClientId;
            }
        }

        // Token exchange request parameters
        final HashMap<String, String> params = CoreUtils.StringBuilderFactory.newStringMap(
            "client_id", oAuthClientId,
            "grant_type", "urn:ietf:params:oauth:grant-type:token-exchange");

        // clientId here is the caller's argument, not the OAuth client id above.
        params.put("audience", clientId);
        params.put("requested_token_type", "urn:ietf:params:oauth:token-type:id_token_hint");
        params.put("response_token_type", "urn:ietf:params:oauth:token-type:id_token");
        params.put("actor_token_type", "urn:ietf:params:oauth:token-type:refresh_token");
        params.put("actor_token", refreshToken);
        params.put("subject_token_type", "urn:ietf:params:oauth:token-type:id_token");
        params.put("subject_token", getIdToken());
        params.putAll(clientAssertionParams);

        AuthHelper.addDeviceParams(context, params);
        AuthUrlBuilder.addDeviceParams(context, params);
        AccountNetworkAPI.getInstance(context).postForm(context, authConfig.getTokenUri().toString(), headers, AuthUrlBuilder.encodeQuery(params), new TokenResponseHandler(listener));
    }

    @Override
    public void fetchTpaCrumb(@NonNull final Context context, @NonNull final OnFetchTpaCrumbResponse onFetchTpaCrumbResponse) {
        if (!isDeviceSessionValid()) {
            ThreadPoolExecutorSingleton.getInstance().execute(new ActionRunnable(onFetchTpaCrumbResponse, 0));
            return;
        }
        final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.logEvent("phnx_fetch_tpa_crumb", null);

        final String username = getUserName();
        final AuthConfig authConfig = new AuthConfig(context);

        // set the callbacks
        AuthHelper.NetworkCallback networkCallback = new AuthHelper.NetworkCallback() {
            @Override
            public void onSuccess(String crumb) {
                onFetchTpaCrumbResponse.onSuccess(crumb);
            }

            @Override
            public void onError(int errorCode) {
                final Map<String, Object> params = ErrorCodeMapper.putErrorDetails(null, errorCode);
                tracker.logEvent("phnx_fetch_tpa_crumb_failure", params);
                onFetchTpaCrumbResponse.onError(errorCode);
            }
        };

        // The account is looked up again by username through AuthManager, and its token and device
        // secret are read from that instance rather than from this one.
        final PhoenixAccount accountInfo = (PhoenixAccount) AuthManager.getInstance(context).getAccount(username);
        if (accountInfo == null) {
            networkCallback.onError(1);
            return;
        }
        String token = accountInfo.getToken();
        if (TextUtils.isEmpty(token)) {
            networkCallback.onError(-21);
            return;
        }

        final Map<String, String> queryParam = CoreUtils.KeyFormatter.createMap("type", "tpacrumb");
        final CrumbFetchListener listener = new CrumbFetchListener(networkCallback);
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("sdk-device-secret", accountInfo.getDeviceSecret());
        int flag = AccountRequests.DEFAULT_FLAG;

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https").authority(authConfig.host).appendEncodedPath("tpa/crumb");
        for(Map.Entry<String, String> param : queryParam.entrySet()) {
            uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
        }
        AuthUrlBuilder builder = new AuthUrlBuilder(uriBuilder);
        // buildBaseUrl's result replaces the builder's uriBuilder, and its string form is the
        // request URL.
        final String url = (builder.uriBuilder = builder.buildBaseUrl(context)).toString();
        final PhoenixAccount requestAccount = (PhoenixAccount) AuthManager.getInstance(context).getAccount(username);
        if (requestAccount == null) {
            // A failed second lookup reports 1 through the crumb listener rather than calling
            // networkCallback directly.
            listener.onFailure(1, null);
        } else if (requestAccount.isCredentialsExpiringSoon(context)) {
            final String tag = "refresh_token";
            // The refresh runs first, and TokenRefreshRetryCallback is handed the URL, headers and
            // listener for the request.
            requestAccount.refreshAccessToken(context, new TokenRefreshRetryCallback(context, requestAccount, url, headers, listener, false), tag);
        } else {
            AccountRequests.getWithAuth(context, requestAccount, url, headers, listener, false);
        }
    }

    /** Refreshes the stored profile for a screen that shows it. */
    public void refreshAccountInfo(@NonNull Context context, ProfileResultCallback callback) {
        fetchUserProfile(context, callback);
    }

    /**
     * Runs the profile fetch as a task. On success it overwrites the stored profile fields and
     * then calls back; the callback may be null.
     */
    public void fetchUserProfile(@NonNull Context context, AccountActionCallback accountActionCallback) {
        AccountInfoFetchTask fetchTask = new AccountInfoFetchTask(new AccountInfoFetchTask.Callback2() {
            @Override
            public void onSuccess(@NonNull UserProfile userProfile) {
                // record when the profile was last fetched
                putUserData("fetch_user_profile_time_epoch", String.valueOf(System.currentTimeMillis() / 1000));
                // Name fields pass through UiUtils.fromHtml, while email and image URI are stored
                // as given.
                putUserData("full_name", UiUtils.fromHtml(userProfile.getName()));
                putUserData("first_name", UiUtils.fromHtml(userProfile.getGivenName()));
                putUserData("last_name", UiUtils.fromHtml(userProfile.getFamilyName()));
                // Nickname and brand are written only when present, so a missing value keeps the
                // old one; the other fields are always overwritten.
                if (!TextUtils.isEmpty(userProfile.getNickname())) {
                    putUserData("nickname", UiUtils.fromHtml(userProfile.getNickname()));
                }
                if (userProfile.getBrand() != null) {
                    putUserData("brand", userProfile.getBrand());
                }
                putUserData("email", userProfile.getEmail());
                putUserData("image_uri", userProfile.getProfileImageUri());
                // Each list is joined into one string here and split back by getVerifiedEmails and
                // getVerifiedPhoneNumbers.
                String verifiedEmailsValue = AppLinkChecker.StringListHelper.joinList(userProfile.getVerifiedEmails());
                putUserData(verifiedEmailsKey, verifiedEmailsValue);
                String verifiedPhoneNumbersValue = AppLinkChecker.StringListHelper.joinList(userProfile.getVerifiedPhoneNumbers());
                putUserData(verifiedPhoneNumbersKey, verifiedPhoneNumbersValue);
                if (accountActionCallback != null) {
                    accountActionCallback.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, @NonNull String errorMessage) {
                if (accountActionCallback != null) {
                    accountActionCallback.onError(errorCode, errorMessage);
                }
            }
        });
        fetchTask.execute(context, getUserName(), account.type);
    }

    @Override
    public @NonNull List<String> getVerifiedEmails() {
        String verifiedEmailsString = getStoredValue(verifiedEmailsKey);
        return AppLinkChecker.StringListHelper.splitList(verifiedEmailsString);
    }

    @Override
    public @NonNull List<String> getVerifiedPhoneNumbers() {
        String verifiedPhoneNumbersString = getStoredValue(verifiedPhoneNumbersKey);
        return AppLinkChecker.StringListHelper.splitList(verifiedPhoneNumbersString);
    }

    @Override
    public void getToken(@NonNull final Context context, @NonNull final OnGetTokenResponse onGetTokenResponse){
        AnalyticsTracker.getInstance().logEvent("phnx_get_token_async", null);
        if (!isDeviceSessionValid()) {
            ThreadPoolExecutorSingleton.getInstance().execute(new ActionRunnable(onGetTokenResponse, 1));
            return;
        }
        boolean needsRefresh = isCredentialsExpiringSoon(context);
        if (!needsRefresh) {
            // Posted to the thread pool, so the callback runs off the caller's thread, just as in
            // the refresh path.
            ThreadPoolExecutorSingleton.getInstance().execute(() -> onGetTokenResponse.onTokenReceived(PhoenixAccount.this.getToken()));
            return;
        }
        AnalyticsTracker.getInstance().logEvent("phnx_get_token_async_refresh_token", null);
        refreshAccessToken(context, new OnRefreshTokenResponse() {
            @Override
            public void onSuccess() {
                // The token is read only after the refresh outcome. That outcome can also be
                // refreshAccessToken's short-interval skip, which keeps the old token.
                onGetTokenResponse.onTokenReceived(PhoenixAccount.this.getToken());
            }

            @Override
            public void onError(int errorCode) {
                onGetTokenResponse.onError(errorCode);
            }
        },
        "refresh_token");
    }

    /**
     * Trades the refresh token and device secret for identity credentials, which
     * ExchangeCredentialsListener handles. With retry=true, calls are combined like refresh:
     * callbacks queue, and only the caller that sets exchangeInProgress sends a request. With
     * retry=false, every call sends its own request, yet either outcome answers every queued
     * callback.
     */
    public void exchangeIdentityCredentials(@NonNull final Context context, final boolean retry, @Nullable final OnRefreshTokenResponse response) {
        if (!isDeviceSessionValid()) {
            // Also clears the flag. Callbacks already queued are not told; only this caller gets
            // error 0.
            exchangeInProgress.set(false);
            if(response != null) {
                ThreadPoolExecutorSingleton.getInstance().execute(new RefreshCallbackTask(response, 0));
            }
            return;
        }
        if(response != null) {
            synchronized (pendingExchangeCallbacks) {
                pendingExchangeCallbacks.add(response);
            }
        }
        // retry=false skips this check and leaves the flag alone. So ExchangeRetryCallback's
        // re-run still sends a request while the first exchange is marked as in progress.
        if (retry && exchangeInProgress.getAndSet(true)) {
            return;
        }

        final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.logEvent("phnx_exchange_identity_credentials", null);

        final String deviceSecret = getDeviceSecret();
        final ExchangeCredentialsListener listener = new ExchangeCredentialsListener(this, context, tracker, retry);
        AuthHelper.exchangeToken(context, getRefreshToken(), deviceSecret, this, new AuthConfig(context), listener);
    }

    @VisibleForTesting
    public void failRefresh(int errorCode, String tag, boolean retryMode) {
        // The flag is cleared before the callbacks run, so a callback that asks for a new refresh
        // starts one rather than queueing behind a finished one.
        refreshInProgress.set(false);
        final Map<String, Object> params = ErrorCodeMapper.putErrorDetails(null, errorCode);
        AnalyticsTracker.getInstance().logEvent("phnx_refresh_token_failure",
                AnalyticsTracker.buildParams(params, tag));
        final List<OnRefreshTokenResponse> callbacks;
        synchronized (pendingRefreshCallbacks) {
            // Copy and clear happen inside the lock, and the callbacks run outside it. A callback
            // that queues again lands in the now-empty list.
            callbacks = new ArrayList<>(pendingRefreshCallbacks);
            pendingRefreshCallbacks.clear();
        }
        for (OnRefreshTokenResponse callbackResponse : callbacks) {
            notifyError(errorCode, callbackResponse, retryMode);
        }
    }

    @VisibleForTesting
    public void notifyError(int errorCode, OnRefreshTokenResponse onRefreshTokenResponse, boolean retryMode) {
        if (retryMode && (errorCode != -24 && errorCode != -25)) {
            setDeviceSessionValid(false);
        }
        onRefreshTokenResponse.onError(errorCode);
    }

    /**
     * Drains the exchange queue the same way failRefresh drains the refresh queue, with
     * stopDeviceSession passed to notifyError as its retry mode. The calls in
     * ExchangeCredentialsListener and ExchangeRetryCallback all pass false.
     */
    public void failExchangeIdentity(int errorCode, AnalyticsTracker tracker, boolean stopDeviceSession) {
        exchangeInProgress.set(false);
        final Map<String, Object> params = ErrorCodeMapper.putErrorDetails(null, errorCode);
        tracker.logEvent("phnx_exchange_identity_credentials_failure", params);
        final List<OnRefreshTokenResponse> callbacks;
        synchronized (pendingExchangeCallbacks) {
            callbacks = new ArrayList<>(pendingExchangeCallbacks);
            pendingExchangeCallbacks.clear();
        }
        for (OnRefreshTokenResponse callbackResponse : callbacks) {
            notifyError(errorCode, callbackResponse, stopDeviceSession);
        }
    }

    @VisibleForTesting
    public void succeedRefresh(String tag) {
        // Cleared before the callbacks run, for the same reason as in failRefresh. Each queued
        // callback gets onSuccess exactly once.
        refreshInProgress.set(false);
        AnalyticsTracker.getInstance().logEvent("phnx_refresh_token_success",
                AnalyticsTracker.buildParams(null, tag));
        final List<OnRefreshTokenResponse> callbacks;
        synchronized (pendingRefreshCallbacks) {
            callbacks = new ArrayList<>(pendingRefreshCallbacks);
            pendingRefreshCallbacks.clear();
        }
        for (OnRefreshTokenResponse callbackResponse : callbacks) {
            callbackResponse.onSuccess();
        }
    }

    /** Result of a profile fetch: the profile, or an error code and message. */
    public interface AccountCallback {
        void onSuccess(@NonNull UserProfile userProfile);

        void onError(int errorCode, @NonNull String errorMessage);
    }
}
