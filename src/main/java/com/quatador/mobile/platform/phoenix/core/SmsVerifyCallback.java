/*
 * Logs the outcome of an SMS code verification request as an analytics event and does nothing
 * else; the service passed in is not kept.
 */
package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.Nullable;

public class SmsVerifyCallback implements AccountRequests.ResponseCallback {
    public SmsVerifyCallback(SmsVerificationService smsVerificationService) {
    }

    @Override // com.quatador.mobile.platform.phoenix.core.AccountRequests.ResponseCallback
    public void onFailure(int code, @Nullable HttpConnectionException exception) {
        // The failure event carries the code and the exception's message, or null when there is no
        // exception.
        String errorMessage = (exception == null) ? null : exception.getMessage();
        AnalyticsTracker.getInstance().logErrorEvent("phnx_sms_verification_verify_code_failure",
                code, errorMessage);
    }

    @Override // com.quatador.mobile.platform.phoenix.core.AccountRequests.ResponseCallback
    public void onSuccess(@Nullable String response) {
        AnalyticsTracker.getInstance().logEvent("phnx_sms_verification_verify_code_success", null);
    }
}
