/*
 * Fetches smart-content JSON with the smart-content client and account cookies. The request is
 * either a GET on a path with query pairs or a POST of a JSON body.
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

/**
 * Fetch smart content JSON
 *
 */
public class SmartContentRequest extends Request {
    public Uri uri;
    private JSONObject jsonParam;

    public SmartContentRequest(String operation, List<NameValuePair> params) {
        this.uri = buildUri(operation, params);
    }

    /**
     * Builds a path-only Uri with no query string, and the JSON object is posted as the body
     * instead.
     */
    public SmartContentRequest(String url, JSONObject param) {
        this.uri = new Uri.Builder().path(url).build();
        this.jsonParam = param;
    }

    @Override
    public JSONObject responseData() throws IOException, JSONException {
        JsonHttpClient client = JsonHttpClientFactory.get(JsonHttpClientFactory.TYPE_SMART_CONTENT);
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
        cookieManager.ensureCookiesValidate();
        client.setCookies(cookieManager.getCookies());
        JSONObject jsonObject;
        // The constructor that ran decides the verb. Without a body the reply is read with get.
        // With a body, the string reply of postJson is parsed into a JSONObject.
        if(jsonParam == null) {
            jsonObject = client.get(uri.toString());
        }
        else {
            String jsonResp = client.postJson(uri.toString(), jsonParam);
            jsonObject = new JSONObject(jsonResp);
        }
        return jsonObject;
    }
}
