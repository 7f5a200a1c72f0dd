/*
 * Runnable that prepares the do-not-sell link for a session request. It logs the start, fetches a
 * device session as JSON, may refetch the account's consent, and builds a manage-sell-info
 * Response for the callback. On a television it also fetches legal links to include. The success
 * log records the response URI. A JSON, IO or network error logs a failure event with the error
 * message and is passed to the callback's failure method.
 */
package com.quatador.mobile.privacy;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoNotSellRunnable implements Runnable {

    public final PrivacyManager manager;
    public final PrivacySession.Request request;

    public DoNotSellRunnable(final PrivacyManager privacyManager,
                           final PrivacySession.Request request) {
        this.manager = privacyManager;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            PrivacyLog.with().logEvent(request.context,
                    PrivacyLog.prepareDoNotSellLink);
            final Map<String, String> params = manager.buildRequestParams(request);
            final JSONObject json = manager.requestDeviceSession(request.context,
                    request.privacyAccount, params);
            // Fetch consent again when no record is stored or a recheck is due.
            if (!PrivacyPreferences.hasConsentRecord(request.context, request.privacyAccount)
                    || PrivacyPreferences.needsGucRecheck(request.context, request.privacyAccount)) {
                // Runs on this same thread and its result is ignored, so a failed refetch does not
                // turn the link request into a failure.
                PrivacyTrapsManager.getInstance(request.context)
                        .fetchConsentWithRetry(request.privacyAccount);
            }
            // Stays null on devices that are not televisions, and createManageSellInfoResponse
            // then receives null.
            LegalLinksResponse legalLinks = null;
            if (PrivacyUtil.isTelevision(request.context)) {
                legalLinks = PrivacyManager.fetchLegalLinks(request.context, request.privacyAccount);
            }
            final PrivacySession.Response response = PrivacySession.Response
                    .createManageSellInfoResponse(json, legalLinks, request);
            PrivacyLog.Helper helper = PrivacyLog.with();
            // String.valueOf turns a null uri into the text null instead of throwing.
            helper.parameters.put("do_not_sell_uri", String.valueOf(response.uri));
            helper.logEvent(request.context, PrivacyLog.prepareDoNotSellLinkSuccess);
            request.callback.success(response);
        } catch (JSONException | IOException | NetworkManager.NetworkException error) {
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.withErrorMessage(error.getMessage());
            helper.logEvent(request.context, PrivacyLog.prepareDoNotSellLinkFailure);
            request.callback.failure(error);
        }
    }
}
