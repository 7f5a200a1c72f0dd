/*
 * Receives the result of a token refresh, logs it under recovery or SSO event names depending on
 * isRecovery, and then opens signal so the thread blocked on the ConditionVariable can continue.
 * Each path also sets ssoManager.ssoInProgress. On success, an account whose notifications are
 * disabled is revoked first, and in that case the signal opens only once revocation reports back.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.os.ConditionVariable;

/**
 * Handles the result of an SSO or authenticator-recovery token refresh, logs it and releases the
 * waiting signal. A disabled account is revoked before the signal is released.
 */
public class SsoRecoveryResponse implements OnRefreshTokenResponse {
    public final ConditionVariable signal;
    public final Context context;
    public final IAccount account;
    public final AnalyticsTracker telemetry;
    public final SSOManager ssoManager;
    public final boolean isRecovery;

    public SsoRecoveryResponse(SSOManager ssoManager, boolean isRecovery, AnalyticsTracker telemetry, IAccount account, Context context, ConditionVariable signal) {
        this.ssoManager = ssoManager;
        this.isRecovery = isRecovery;
        this.telemetry = telemetry;
        this.account = account;
        this.context = context;
        this.signal = signal;
    }

    @Override
    public void onError(int errorCode) {
        if (isRecovery) {
            telemetry.logErrorCode("phnx_authenticator_recovery_fail", errorCode, null);
        } else {
            telemetry.logErrorCode("phnx_to_phnx_sso_failure", errorCode, null);
        }
        signal.open();
        ssoManager.ssoInProgress = false;
    }

    @Override
    public void onSuccess() {
        if (isRecovery) {
            telemetry.logEvent("phnx_authenticator_recovery_success", null);
        } else {
            telemetry.logEvent("phnx_to_phnx_sso_success", null);
        }
        // isNotificationsEnabled decides whether the account counts as disabled; the cast requires
        // the account to be a PhoenixAccount and throws ClassCastException otherwise.
        boolean enabled = ((PhoenixAccount) account).isNotificationsEnabled();
        // Checks if the account is disabled
        if (!enabled) {
            telemetry.logEvent("phnx_to_phnx_sso_disable", null);
            // The account is disabled, so revoke it
            ((PhoenixAccount) account).revokeAccount(context, new AccountRevokeListener() {
                @Override
                public void onComplete() {
                    signal.open();
                    ssoManager.ssoInProgress = false;
                }

                @Override
                public void onUserConfirmationRequired(Runnable positiveResponse) {
                    // Confirms on the user's behalf by starting the retry immediately; the signal
                    // then opens without waiting for that retry to finish.
                    positiveResponse.run();

                    signal.open();
                    ssoManager.ssoInProgress = false;
                }
            }, true);
        } else {
            signal.open();
            ssoManager.ssoInProgress = true;
        }
    }
}
