/*
 * Turns the outcome of a send-code request into an analytics event. A failure records its status
 * code and error message, and a success records a bare event with no parameters. The response body
 * is not read.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.Nullable;

/** Result of asking the server to text a verification code; both outcomes are logged. */
public class SendCodeCallback implements AccountRequests.ResponseCallback {
    public final SmsVerificationService service;
    public final Context context;

    public SendCodeCallback(SmsVerificationService service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Override
    public void onFailure(int code, @Nullable HttpConnectionException exception) {
        // A failure can arrive without an exception, and the event then carries only the code with
        // a null message.
        String errorMessage = (exception == null) ? null : exception.getMessage();
        AnalyticsTracker.getInstance().logErrorEvent("phnx_sms_verification_send_code_failure",
                code, errorMessage);
    }

    @Override
    public void onSuccess(@Nullable String response) {
        AnalyticsTracker.getInstance().logEvent("phnx_sms_verification_send_code_success", null);
    }
}
