/*
 * Reads or updates the user's privacy settings over HTTP, sending the account's cookies. Every
 * call takes the client from JsonHttpClientFactory.get(7), asks the cookie manager to validate its
 * cookies and then hands them to the client, so validation always happens before the request goes
 * out. Without a JSON body, responseData GETs the URI and unwraps user_profile.result[0]. With a
 * body, it POSTs it and unwraps user_profile_update.result[0]. getCrumb uses the same client and
 * cookie steps to fetch a raw string.
 */
package com.yahoo.mobile.client.android.newsabu.io.request;

import android.net.Uri;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.account.ICookieManager;
import com.yahoo.mobile.common.http.JsonHttpClient;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingsRequest extends Request {
    public JSONObject jsonParam = null;
    public static final String TAG = "PrivacySettingsRequest";
    public Uri uri;

    public PrivacySettingsRequest(String uriString, List<NameValuePair> queryParams) {
        uri = buildUri(uriString, queryParams);
    }

    /**
     * A non-null jsonParam switches responseData from GET to POST.
     */
    public PrivacySettingsRequest(String uriString, List<NameValuePair> queryParams, JSONObject jsonParam) {
        this(uriString, queryParams);
        this.jsonParam = jsonParam;
    }

    /**
     * Any exception thrown while validating cookies or fetching is printed and swallowed, so
     * callers get an empty string rather than an error.
     */
    public static String getCrumb() {
        try {
            JsonHttpClient httpClient = JsonHttpClientFactory.get(7);
            ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
            cookieManager.ensureCookiesValidate();
            httpClient.setCookies(cookieManager.getCookies());
            return httpClient.getRaw("/v1/test/getcrumb");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public JSONObject responseData() throws IOException, JSONException {
        String uriString = uri.toString();
        JsonHttpClient httpClient = JsonHttpClientFactory.get(7);
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
        // Validation runs before getCookies, so the set handed to the client reflects whatever the
        // validation step changed.
        cookieManager.ensureCookiesValidate();
        httpClient.setCookies(cookieManager.getCookies());

        if (jsonParam == null) {
            // GET response for user_profile
            JSONObject jsonObject = httpClient.get(uriString);
            // Unwraps user_profile.result[0]. If a key is missing or result is empty, the
            // JSONException is passed on to the caller.
            try {
                jsonObject = jsonObject.getJSONObject("user_profile");
                // If result[0] is not a JSON object, the cast throws ClassCastException, which is
                // not a JSONException and so passes through the catch.
                jsonObject = (JSONObject) jsonObject.getJSONArray("result").get(0);
            } catch (JSONException e) {
                throw e;
            }
            return jsonObject;
        } else {
            // POST response for user_profile_update
            String responseString = httpClient.postJson(uriString, jsonParam);
            JSONObject jsonObject = null;
            // As with GET, an unparseable reply, a missing key or an empty result passes the
            // JSONException on to the caller.
            try {
                jsonObject = new JSONObject(responseString);
                jsonObject = jsonObject.getJSONObject("user_profile_update");
                // The same cast rule applies here: a non-object first element raises
                // ClassCastException instead of JSONException.
                jsonObject = (JSONObject) jsonObject.getJSONArray("result").get(0);
            } catch (JSONException e) {
                throw e;
            }
            return jsonObject;
        }
    }
}
