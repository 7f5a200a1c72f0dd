/*
 * Runnable that loads the mail consents page for a session request. It logs the start, builds
 * params, fetches a device session as JSON, may refetch the account's consent, and wraps the JSON
 * in a mail consents Response for the request's callback. A JSON, IO or network error logs a
 * failure event with the error message and goes to the callback's failure method instead.
 */
package com.quatador.mobile.privacy;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyResponseRunnable implements Runnable {

    public final PrivacyManager manager;
    public final PrivacySession.Request request;

    public PrivacyResponseRunnable(final PrivacyManager privacyManager,
                            final PrivacySession.Request request) {
        this.manager = privacyManager;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            PrivacyLog.with()
                    .logEvent(request.context, PrivacyLog.fetchMailConsentsPageInitiated);
            final Map<String, String> params = manager.buildRequestParams(request);
            final JSONObject json = manager.requestDeviceSession(request.context,
                    request.privacyAccount, params);
            // Fetch consent again when no record is stored or a recheck is due.
            if (!PrivacyPreferences.hasConsentRecord(request.context, request.privacyAccount)
                    || PrivacyPreferences.needsGucRecheck(request.context, request.privacyAccount)) {
                // Blocks this worker thread until the fetch returns, and its boolean result is
                // ignored, so the success callback is delayed by the fetch but not cancelled by
                // it.
                PrivacyTrapsManager.getInstance(request.context)
                        .fetchConsentWithRetry(request.privacyAccount);
            }
            final PrivacySession.Response response = PrivacySession.Response
                    .createMailConsentsResponse(json, request);
            PrivacyLog.with().logEvent(request.context, PrivacyLog.fetchMailConsentsPageSuccess);
            request.callback.success(response);
        } catch (JSONException | IOException | NetworkManager.NetworkException error) {
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.withErrorMessage(error.getMessage());
            helper.logEvent(request.context, PrivacyLog.fetchMailConsentsPageFailure);
            request.callback.failure(error);
        }
    }
}
