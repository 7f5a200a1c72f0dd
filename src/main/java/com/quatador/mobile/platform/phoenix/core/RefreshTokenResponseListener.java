/*
 * Completes an AppInstanceAccount refresh started by AuthHelper.refreshToken. Both outcomes clear
 * the owner's refreshInProgress flag and call every callback queued in pendingRefreshCallbacks. On
 * failure the callbacks receive the error code; on success the new credentials are first stored in
 * the owner's appInstanceData. source tags the analytics events.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class RefreshTokenResponseListener implements AuthHelper.GetTokenAPIResponseListener {
    public final AppInstanceAccount owner;
    public final String source;

    public RefreshTokenResponseListener(AppInstanceAccount owner, String source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void onFailure(int errorCode) {
        // Cleared before draining, so a callback that retries can start a new refresh.
        owner.refreshInProgress.set(false);
        AnalyticsTracker.getInstance().logEvent(
                "phnx_app_inst_refresh_token_failure",
                AnalyticsTracker.buildEventParams(ErrorCodeMapper.putErrorDetails(
                        null,
                        errorCode), source));
        //Iterate over the pending requests that are waiting for authentication to finish refreshing
        List<OnRefreshTokenResponse> callbacksToNotify;
        // Copied and cleared under the lock, then notified outside it, the same way
        // notifyRefreshSuccess does.
        synchronized (owner.pendingRefreshCallbacks) {
            callbacksToNotify = new ArrayList<>(owner.pendingRefreshCallbacks);
            owner.pendingRefreshCallbacks.clear();
        }
        for (OnRefreshTokenResponse pendingRefreshCallback : callbacksToNotify) {
            pendingRefreshCallback.onError(errorCode);
        }
    }

    @Override
    public void onSuccess(@NonNull AuthTokenResult tokenResult) {
        // A successful refresh marks the device session valid again, so getToken and refreshToken
        // stop rejecting it.
        String deviceSessionValid = Boolean.toString(true);
        try {
            owner.appInstanceData.put("device_session_valid", deviceSessionValid);
        } catch (JSONException ignored) {
        }
        // Milliseconds, which refreshToken compares against its retry interval to skip refreshes
        // that follow this one too closely.
        String refreshTimestamp = String.valueOf(System.currentTimeMillis());
        try {
            owner.appInstanceData.put("token_last_success_refresh_timestamp", refreshTimestamp);
        } catch (JSONException ignored) {
        }
        String expiresIn = tokenResult.expiresIn;
        String expiryEpoch = AccountHelper.toExpiryEpoch(expiresIn);
        try {
            owner.appInstanceData.put("cred_expiry_epoch", expiryEpoch);
        } catch (JSONException ignored) {
        }
        try {
            // The raw expiresIn is kept as the full lifetime that isCredentialExpired multiplies
            // by the refresh percentage.
            owner.appInstanceData.put("credentials_expiry_time_duration", expiresIn);
        } catch (JSONException ignored) {
        }
        // Empty token, cookie or secret fields in the result keep the previously stored values.
        if (!TextUtils.isEmpty(tokenResult.accessToken)) {
            try {
                owner.appInstanceData.put("access_token", tokenResult.accessToken);
            } catch (JSONException ignored) {
            }
        }
        if (!TextUtils.isEmpty(tokenResult.refreshToken)) {
            try {
                owner.appInstanceData.put("refresh_token", tokenResult.refreshToken);
            } catch (JSONException ignored) {
            }
        }
        if (!TextUtils.isEmpty(tokenResult.cookies)) {
            try {
                owner.appInstanceData.put("app_cookies", tokenResult.cookies);
            } catch (JSONException ignored) {
            }
        }
        if (!TextUtils.isEmpty(tokenResult.deviceSecret)) {
            try {
                owner.appInstanceData.put("device_secret", tokenResult.deviceSecret);
            } catch (JSONException ignored) {
            }
        }
        // Resets the flag and calls each queued onSuccess only after the new values are in place.
        owner.notifyRefreshSuccess(source);
    }
}
