/*
 * Fetches the terms and privacy links from the auth host's legal links endpoint on a background
 * thread and reports them through the callback, which is cast to LegalLinksCallback throughout.
 * When a stored account is found, doInBackground goes through AccountRequests.sendRequest so its
 * token-refresh retry applies; otherwise it does a plain GET with cookie headers. Successful
 * bodies go to parseLinks, which posts the links to the callback's activity on the UI thread;
 * failures are reported as code 1, 2 or 3.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.common.wrappers.InstantApps;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class LegalLinksTask extends AsyncTask<Object, Void, Object> {

    public interface LinksCallback {
    }

    public LinksCallback callback;
    public AccountRequests networkHelper;

    public LegalLinksTask(LinksCallback cb) {
        callback = cb;
        networkHelper = new AccountRequests();
    }

    public final void parseLinks(String result) {
        try {
            JSONObject responseBody = new JSONObject(result);
            JSONObject response = responseBody.getJSONObject("response");
            JSONObject linksObj = response.getJSONObject("links");

            // The terms link is stored as key and the privacy link as value; optString yields an
            // empty string for a missing link instead of failing.
            StringPair body = new StringPair();
            body.key = linksObj.optString("utos");
            body.value = linksObj.optString("privacy");
            LegalLinksCallback cb = (LegalLinksCallback) callback;
            cb.activity.runOnUiThread(new LinksRunnable(cb, cb.code, body));
        } catch (JSONException ex) {
            ((LegalLinksCallback) callback).notifyError(2);
        }
    }

    /**
     * Codes 2303 and 2300 map to 1 and every other code to 3; a malformed body is reported
     * separately as 2 by parseLinks.
     */
    public final void notifyError(int errorCode) {
        if (2303 == errorCode || 2300 == errorCode) {
            ((LegalLinksCallback) callback).notifyError(1);
        } else {
            ((LegalLinksCallback) callback).notifyError(3);
        }
    }

    @Override
    public Object doInBackground(Object... params) {

        Context context = (Context) params[0];
        String accountId = (String) params[1];
        PhoenixAccount account = null;

        // Instant apps skip the account lookup, so account stays null and they always take the
        // unauthenticated branch.
        if (!InstantApps.isInstantApp(context)) {
            account = (PhoenixAccount) AuthManager.getInstance(context).getAccount(accountId);
        }

        AuthConfig config = new AuthConfig(context);
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("https")
                .encodedAuthority(config.host)
                .appendEncodedPath("api/v1/legal/links");
        AuthUrlBuilder urlBuilder = new AuthUrlBuilder(uriBuilder);
        String url = (urlBuilder.uriBuilder = urlBuilder.buildBaseUrl(context))
                .build()
                .toString();

        if (account != null) {
            networkHelper.sendRequest(context, accountId, url,
                    new AccountRequests.ResponseCallback() {
                        @Override
                        public void onSuccess(String result) {
                            parseLinks(result);
                        }

                        @Override
                        public void onFailure(int errorCode, HttpConnectionException error) {
                            notifyError(errorCode);
                        }
                    });

        } else {
            try {
                Headers headers = Headers.of(PhoenixUtils.CookieHeaders.buildCookieHeader(context, null));
                parseLinks(AccountNetworkAPI.getInstance(context).get(context, url, headers));
            } catch (HttpConnectionException ex) {
                notifyError(ex.getRespCode());
            }
        }

        // The AsyncTask result is unused; outcomes reach the caller only through the callback.
        return null;
    }
}
