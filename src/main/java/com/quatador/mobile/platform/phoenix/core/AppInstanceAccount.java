/*
 * Holds the credentials of an app instance, as opposed to a signed-in user, in one JSON object
 * decrypted from preferences, and refreshes them through AuthHelper. Profile getters return null
 * or empty values, while the token, cookie, expiry and issuer reads all come from appInstanceData.
 * getToken checks the device session, then the expiry threshold, and then either answers on the
 * thread pool or goes through refreshToken. refreshToken lets only one network refresh run at a
 * time: callers queue callbacks in pendingRefreshCallbacks, refreshInProgress gates the request,
 * and RefreshTokenResponseListener or notifyRefreshSuccess clears the flag and drains the queue.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/*
This class handles the AppInstance credential acquisition and server refresh.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class AppInstanceAccount implements IAuthHelperInfo, IAccount {
    /**
     * Set by the thread that starts a network refresh and cleared by notifyRefreshSuccess or
     * RefreshTokenResponseListener.onFailure; while it stays set, later refreshToken calls only
     * queue their callbacks.
     */
    @VisibleForTesting()
    //This will help make sure only one call to refreshToken is made at any moment
    public final AtomicBoolean refreshInProgress = new AtomicBoolean(false);
    /**
     * Callbacks waiting for the current refresh. Every access synchronizes on the list itself, and
     * both completion paths copy and then clear it, so each callback is called once per refresh.
     */
    @VisibleForTesting()
    public final List<OnRefreshTokenResponse> pendingRefreshCallbacks = new ArrayList<>();
    public final Context context;
    /**
     * Mutable credential store read by every getter and written by
     * RefreshTokenResponseListener.onSuccess; missing keys fall back to the defaults passed to
     * optString.
     */
    public JSONObject appInstanceData;

    public AppInstanceAccount(@NonNull Context context) {
        this.context = context;
        // Stored data that is empty or not valid JSON leaves an empty object, so the getters
        // return their empty-string or zero defaults instead of failing.
        try {
            String data = EncryptionService.INSTANCE.decryptStringWithDCRKey(
                    context,
                    AppLinkChecker.PreferenceHelper.getPhoenixString(context, "app_instance"));
            if (data.isEmpty()) {
                appInstanceData = new JSONObject();
            } else {
                appInstanceData = new JSONObject(data);
            }
        } catch (JSONException e) {
            appInstanceData = new JSONObject();
        }
    }

    @Nullable
    @Override
    public String getGUID() {
        return appInstanceData.optString("guid", "");
    }

    @Nullable
    @Override
    public String getYid() {
        return null;
    }

    @Nullable
    @Override
    public String getEmail() {
        return null;
    }

    @Nullable
    @Override
    public String getImageUri() {
        return null;
    }

    @NonNull
    @Override
    public List<HttpCookie> getCookies() {
        // An absent app_cookies value is parsed from the empty string.
        return AppLinkChecker.CookieParser.parseCookies(appInstanceData.optString("app_cookies", ""));
    }

    @Override
    public void fetchTpaCrumb(Context context, OnFetchTpaCrumbResponse callback) {
        //do nothing
    }

    @Nullable
    @Override
    public String getNickname() {
        return null;
    }

    @Nullable
    @Override
    public String getFirstName() {
        return null;
    }

    @Nullable
    @Override
    public String getLastName() {
        return null;
    }

    @Nullable
    @Override
    public String getBrand() {
        return null;
    }

    @NonNull
    @Override
    public List<String> getVerifiedEmails() {
        return new ArrayList<>();
    }

    @NonNull
    @Override
    public List<String> getVerifiedPhoneNumbers() {
        return new ArrayList<>();
    }

    /**
     * Get the bearer auth header built from the identity access token.
     *
     * @return auth headers or null
     */
    @Override
    @Nullable
    public Map<String, String> getAuthorizationHeaders() {
        // Returns null rather than a header with an empty token. For example, no
        // identity_access_token key gives null, while a token abc gives Authorization: Bearer abc.
        if (!TextUtils.isEmpty(appInstanceData.optString("identity_access_token", ""))) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", CoreUtils.StringBuilderFactory
                    .newBuilder("Bearer ")
                    .append(appInstanceData.optString("identity_access_token", ""))
                    .toString());
            return headers;
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public String getElsid() {
        return null;
    }

    @Nullable
    @Override
    public String getEsid() {
        return null;
    }

    @Nullable
    @Override
    public String getUserName() {
        return null;
    }

    @Nullable
    @Override
    public String getDisplayName() {
        return null;
    }

    /**
     * A missing or non-numeric cred_expiry_epoch gives 0, the same fallback isCredentialExpired
     * uses, which then treats the credential as expired.
     */
    @Override
    public long getCredentialsExpiryTimeInSeconds() {
        String expiryString = appInstanceData.optString("cred_expiry_epoch", "");
        try {
            return Long.parseLong(expiryString);
        } catch (Exception e) {
            return 0;
        }
    }

    @Nullable
    @Override
    public String getIssuer() {
        return appInstanceData.optString("issuer", "");
    }

    /**
     * Returns 0L, not null, when registration_time_epoch is missing or not a number.
     */
    @Nullable
    @Override
    public Long getRegistrationTimeInSeconds() {
        String registrationTimeString = appInstanceData.optString("registration_time_epoch", "");
        try {
            return Long.valueOf(registrationTimeString);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Like getRefreshToken and getIdToken, this returns the empty string rather than null when the
     * key is absent.
     */
    @Nullable
    @Override
    public String getToken() {
        return appInstanceData.optString("access_token", "");
    }

    @Nullable
    @Override
    public String getRefreshToken() {
        return appInstanceData.optString("refresh_token", "");
    }

    @Nullable
    @Override
    public String getIdToken() {
        return appInstanceData.optString("id_token", "");
    }

    /**
     * The invalid-session and still-valid branches answer on ThreadPoolExecutorSingleton. In the
     * refresh branch the callback runs wherever refreshToken completes, which can be the calling
     * thread when the recent-refresh shortcut applies.
     */
    @Override
    public void getToken(Context context, OnGetTokenResponse tokenResponse) {
        AnalyticsTracker.getInstance().logEvent(
                "phnx_app_inst_get_token_async",
                null);
        //If the device no longer recognizes our session
        if (!isDeviceSessionValid()) {
            ThreadPoolExecutorSingleton.getInstance().execute(new DeferredActionRunnable(tokenResponse, 2));
        } else if (isCredentialExpired(context)) {
            AnalyticsTracker.getInstance().logEvent("phnx_app_inst_get_token_async_refresh_token",
                    null);
            refreshToken(context, new OnRefreshTokenResponse() {
                @Override
                public void onError(int errorCode) {
                    tokenResponse.onError(errorCode);
                }

                @Override
                public void onSuccess() {
                    // Reads appInstanceData after the refresh, so it returns the token stored by
                    // RefreshTokenResponseListener.onSuccess, or the existing one when the refresh
                    // was skipped as too recent.
                    tokenResponse.onTokenReceived(appInstanceData.optString("access_token", ""));
                }
            });
        } else {
            ThreadPoolExecutorSingleton.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    tokenResponse.onTokenReceived(appInstanceData.optString("access_token", ""));
                }
            });
        }
    }

    /**
     * Treats the credential as expired once its remaining lifetime drops to a remote-configured
     * fraction of its full lifetime. Example: a duration of 3600 s and a percentage of 0.25 give a
     * threshold of 900 s, so a credential expiring in 800 s counts as expired and one expiring in
     * 1000 s does not. A missing expiry makes the remaining lifetime negative, so it counts as
     * expired; a missing duration makes the threshold 0, so only an expiry already passed counts.
     */
    public final boolean isCredentialExpired(Context context) {
        String credExpiryEpochString = appInstanceData.optString("cred_expiry_epoch", "");
        long credExpiryEpochTime;
        try {
            credExpiryEpochTime = Long.parseLong(credExpiryEpochString);
        } catch (Exception e) {
            credExpiryEpochTime = 0;
        }
        // cred_expiry_epoch is compared in seconds, hence the division of milliseconds by 1000.
        long currTime = System.currentTimeMillis() / 1000;
        long remainingCredentialLifetime = credExpiryEpochTime - currTime;
        float credentialsRefreshPercentage = PhoenixRemoteConfigManager.getInstance(context).getCredentialsRefreshPercentage();
        String credExpiryDurationString = appInstanceData.optString("credentials_expiry_time_duration", "");
        long credExpiryDuration = 0;
        try {
            credExpiryDuration = Long.parseLong(credExpiryDurationString);
        } catch (NumberFormatException ignored) {
        }
        float expiryThreshold = credentialsRefreshPercentage * credExpiryDuration;
        return remainingCredentialLifetime <= expiryThreshold;
    }

    /**
     * Clears the in-progress flag before notifying, so a callback that calls refreshToken again
     * can start a new refresh instead of only being queued.
     */
    @VisibleForTesting()
    public void notifyRefreshSuccess(String source) {
        refreshInProgress.set(false);
        AnalyticsTracker.getInstance().logEvent(
                "phnx_app_inst_refresh_token_success",
                AnalyticsTracker.buildEventParams(null, source));
        //Iterate over the pending requests that are waiting for authentication to finish refreshing
        List<OnRefreshTokenResponse> callbacksToNotify;
        // Copies and clears the list under the lock, then calls the callbacks outside it, so a
        // callback that registers a new one does not change the list being iterated.
        synchronized (pendingRefreshCallbacks) {
            callbacksToNotify = new ArrayList<>(pendingRefreshCallbacks);
            pendingRefreshCallbacks.clear();
        }
        for (OnRefreshTokenResponse pendingRefreshCallback : callbacksToNotify) {
            pendingRefreshCallback.onSuccess();
        }
    }

    /**
     * A missing value counts as valid. Otherwise only a case-insensitive "true" is valid, so any
     * other stored string marks the session invalid.
     */
    public boolean isDeviceSessionValid() {
        String deviceSessionValid = appInstanceData.optString("device_session_valid", "");
        return TextUtils.isEmpty(deviceSessionValid) || Boolean.parseBoolean(deviceSessionValid);
    }

    @Override
    public void refreshCookies(@NonNull Context context, @Nullable OnRefreshCookiesResponse callback) {
        //do nothing
    }

    /**
     * When the feature is off or the session is invalid, it returns early without queuing the
     * callback and hands it to RefreshCallbackTask on the pool with code 3 or 4. Otherwise it
     * queues the callback; a null callback can still start a refresh.
     */
    @Override
    public void refreshToken(@NonNull Context context, @Nullable OnRefreshTokenResponse callback) {
        //Check if those conditions hold, otherwise no point in refreshing the token
        PhoenixRemoteConfigManager remoteConfigManager = PhoenixRemoteConfigManager.getInstance(context);
        if (!remoteConfigManager.isAppInstanceAccountEnabled() || !remoteConfigManager.isFeatureEnabled(PhoenixRemoteConfigManager.Feature.DCR_CLIENT_ASSERTION)) {
            if (callback != null) {
                ThreadPoolExecutorSingleton.getInstance().execute(new RefreshCallbackTask(callback, 3));
            }
            return;
        }
        //If the device no longer recognizes our session
        if (!isDeviceSessionValid()) {
            if (callback != null) {
                ThreadPoolExecutorSingleton.getInstance().execute(new RefreshCallbackTask(callback, 4));
            }
            return;
        }
        //Each flow that uses the app instance account needs to register their async callback with
        //the refresh method, so it can notify the app instance account when authentication is
        //finished
        if (callback != null) {
            //We don't want to add new callbacks while another thread is iterating over it
            synchronized (pendingRefreshCallbacks) {
                pendingRefreshCallbacks.add(callback);
            }
        }
        //If the app instance is already refreshing, just stop here after we've added the callback
        //We use getAndSet() instead of set() so this thread can be the one *setting* refreshInProgress to true
        //AND also *get* the value of refreshInProgress before it was set
        //So this is saying: set [refreshInProgress = true] in case two threads check the value of refreshInProgress
        //at the same time and make both get into refreshToken()
        if (refreshInProgress.getAndSet(true)) {
            // A refresh is already running, and the callback just queued is called when that
            // refresh finishes.
            return;
        }
        //Don't refresh if we've had a successful refresh very recently
        long currentTimeMillis = System.currentTimeMillis();
        // Stored in milliseconds by RefreshTokenResponseListener. A missing value parses to 0, so
        // the elapsed time is huge and the refresh goes ahead.
        String tokenLastSuccessRefreshTimestamp = appInstanceData.optString("token_last_success_refresh_timestamp", "");
        long tokenLastSuccessfulRefreshTimestamp = 0;
        try {
            tokenLastSuccessfulRefreshTimestamp = Long.parseLong(tokenLastSuccessRefreshTimestamp);
        } catch (NumberFormatException ignored) {
        }
        long millisecondsSinceHasntRefreshSuccessfully = currentTimeMillis - tokenLastSuccessfulRefreshTimestamp;
        // Example: with the default of 2500 ms, a success 1000 ms ago reports success to all
        // queued callbacks without a network call, while a success 3000 ms ago leads to a refresh.
        int refreshIntervalInMilliseconds = 2500;
        JSONObject remoteConfig = PhoenixRemoteConfigManager.getInstance(context).getDomainConfig();
        if (remoteConfig != null) {
            refreshIntervalInMilliseconds = remoteConfig.optInt("app_credentials_retry_interval_in_milliseconds", 2500);
        }
        if (millisecondsSinceHasntRefreshSuccessfully < refreshIntervalInMilliseconds) {
            notifyRefreshSuccess("refresh_token");
            return;
        }
        //Let's actually refresh the token, finally!
        AnalyticsTracker.getInstance().logEvent("phnx_app_inst_refresh_token",
                AnalyticsTracker.buildEventParams(null, "refresh_token"));
        // Completion arrives at RefreshTokenResponseListener, which updates appInstanceData and
        // drains the queue. The stored device_secret, or the empty string if it is absent, is
        // passed to AuthHelper.
        AuthHelper.refreshToken(
                context,
                this,
                new AuthConfig(context),
                appInstanceData.optString("device_secret", ""),
                new RefreshTokenResponseListener(this, "refresh_token"));
    }

    /**
     * Both this and fetchIdTokenHintForClientId throw UnsupportedOperationException for this
     * account type instead of calling the callback.
     */
    @Override
    public void addRecoveryChannel(@NonNull Context context, @NonNull String channelType, @Nullable String channelValue, @NonNull OnAddRecoveryChannel callback) {
        throw new UnsupportedOperationException("This operation is not supported for App Instance account");
    }

    @Override
    public void fetchIdTokenHintForClientId(@NonNull Context context, @NonNull String clientId, @NonNull OnFetchIdTokenHintResponse callback) {
        throw new UnsupportedOperationException("This operation is not supported for App Instance account");
    }
}
