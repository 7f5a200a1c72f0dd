/*
 * The device-session JSON is wrapped by createThirdPartyContentEmbedResponse. Before that, the
 * account's consent is refetched on this same thread when no record is stored or a recheck is due,
 * so the callback waits for that fetch. The start, success and failure each log their own partner
 * consent page event. The success event carries the response URI and the failure event carries the
 * error message.
 */
package com.quatador.mobile.privacy;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PartnerConsentRunnable makes the network request for the partner consent page and notifies
 * the request callback whether the request succeeded or failed.
 */
public class PartnerConsentRunnable implements Runnable {

    public final PrivacyManager manager;
    public final PrivacySession.Request request;

    public PartnerConsentRunnable(final PrivacyManager privacyManager,
                                  final PrivacySession.Request request) {
        this.manager = privacyManager;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            PrivacyLog.with()
                    .logEvent(request.context, PrivacyLog.fetchPceConsentPageInitiated);
            final Map<String, String> params = manager.buildRequestParams(request);
            final JSONObject json = manager.requestDeviceSession(request.context,
                    request.privacyAccount, params);
            // Fetch consent again when no record is stored or a recheck is due.
            if (!PrivacyPreferences.hasConsentRecord(request.context, request.privacyAccount)
                    || PrivacyPreferences.needsGucRecheck(request.context, request.privacyAccount)) {
                // The returned boolean is ignored, so a failed refetch does not turn the page
                // request into a failure.
                PrivacyTrapsManager.getInstance(request.context)
                        .fetchConsentWithRetry(request.privacyAccount);
            }
            final PrivacySession.Response response =
                    PrivacySession.Response.createThirdPartyContentEmbedResponse(json, request);
            PrivacyLog.Helper helper = PrivacyLog.with();
            // String.valueOf logs a null uri as the text null rather than throwing.
            helper.parameters.put("partner_consent_page_uri", String.valueOf(response.uri));
            helper.logEvent(request.context, PrivacyLog.fetchPceConsentPageSuccess);
            request.callback.success(response);
        } catch (JSONException | IOException | NetworkManager.NetworkException error) {
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.withErrorMessage(error.getMessage());
            helper.logEvent(request.context, PrivacyLog.fetchPceConsentPageFailure);
            // Only JSON, IO and network exceptions reach this point, and the callback receives the
            // same exception object that was caught.
            request.callback.failure(error);
        }
    }
}
