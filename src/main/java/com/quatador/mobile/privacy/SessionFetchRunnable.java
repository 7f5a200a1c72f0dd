/*
 * Background job that opens a device session for one Request and hands a privacy dashboard
 * Response to the request's callback. It builds request parameters through the manager, requests
 * the session, refreshes traps synchronously when cached consent is missing or due for a GUC
 * recheck, fetches legal links only on television, then builds the dashboard link. JSON, I/O and
 * network failures are logged and passed to the callback's failure.
 */
package com.quatador.mobile.privacy;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionFetchRunnable implements Runnable {

    public final PrivacyManager manager;
    public final PrivacySession.Request request;

    public SessionFetchRunnable(PrivacyManager manager, PrivacySession.Request request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            PrivacyLog.with().logEvent(request.context, PrivacyLog.prepareDashboard);

            Map<String, String> map = manager.buildRequestParams(request);
            JSONObject response = manager.requestDeviceSession(request.context, request.privacyAccount, map);

            // Check traps when no consent record is cached or the GUC cookie is due for a recheck
            if (!PrivacyPreferences.hasConsentRecord(request.context, request.privacyAccount) || PrivacyPreferences.needsGucRecheck(request.context, request.privacyAccount)) {
                // Blocks on the current thread until the trap request returns, before the
                // dashboard link is chosen.
                PrivacyTrapsManager.getInstance(request.context).requestSynchronously(request.privacyAccount, null, new PrivacyTrapsManager.ResponseCallback.DefaultResponseCallback(PrivacyTrapsManager.getInstance(request.context), request.privacyAccount));
            }

            LegalLinksResponse linksResponse = null;
            // Only television gets legal links, so only there does the response carry a short
            // link, session id, expiry and description.
            if (PrivacyUtil.isTelevision(request.context)) {
                linksResponse = PrivacyManager.fetchLegalLinks(request.context, request.privacyAccount);
            }

            PrivacySession.Response privacyResponse = PrivacySession.Response.createPrivacyDashboardResponse(response,
                    linksResponse, request);
            PrivacyLog.Helper helper = PrivacyLog.with();
            Uri uri = privacyResponse.uri;
            helper.parameters.put("dashboard_uri", String.valueOf(uri));
            helper.logEvent(request.context, PrivacyLog.dashboardSuccess);

            // The callback runs on whatever thread runs this runnable.
            request.callback.success(privacyResponse);
        } catch (JSONException | IOException | NetworkManager.NetworkException e) {
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.withErrorMessage(e.getMessage());
            helper.logEvent(request.context, PrivacyLog.dashboardFailure);
            request.callback.failure(e);
        }
    }

}
