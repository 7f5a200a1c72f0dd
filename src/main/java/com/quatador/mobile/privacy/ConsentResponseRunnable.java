/*
 * Runnable that loads the general analysis consent page for a session request. It logs the start,
 * builds params, fetches a device session as JSON, may refetch the account's consent, then wraps
 * the JSON in a Response for the request's callback. A JSON, IO or network error instead logs a
 * failure event carrying the error message and hands the error to the callback's failure method.
 */
package com.quatador.mobile.privacy;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentResponseRunnable implements Runnable {

    public final PrivacyManager manager;
    public final PrivacySession.Request request;

    public ConsentResponseRunnable(final PrivacyManager privacyManager,
                                    final PrivacySession.Request request) {
        this.manager = privacyManager;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            PrivacyLog.with()
                    .logEvent(request.context, PrivacyLog.fetchEeccConsentPageInitiated);
            final Map<String, String> params = manager.buildRequestParams(request);
            final JSONObject json = manager.requestDeviceSession(request.context,
                    request.privacyAccount, params);
            // Fetch consent again when no record is stored or a recheck is due.
            if (!PrivacyPreferences.hasConsentRecord(request.context, request.privacyAccount)
                    || PrivacyPreferences.needsGucRecheck(request.context, request.privacyAccount)) {
                // Runs synchronously on this worker thread and its boolean result is ignored, so
                // the page response waits for this fetch but is not stopped when the fetch fails.
                PrivacyTrapsManager.getInstance(request.context)
                        .fetchConsentWithRetry(request.privacyAccount);
            }
            final PrivacySession.Response response = PrivacySession.Response
                    .createGeneralAnalysisConsentResponse(json, request);
            PrivacyLog.with().logEvent(request.context, PrivacyLog.fetchEeccConsentPageSuccess);
            request.callback.success(response);
        } catch (JSONException | IOException | NetworkManager.NetworkException error) {
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.withErrorMessage(error.getMessage());
            helper.logEvent(request.context, PrivacyLog.fetchEeccConsentPageFailure);
            request.callback.failure(error);
        }
    }
}
