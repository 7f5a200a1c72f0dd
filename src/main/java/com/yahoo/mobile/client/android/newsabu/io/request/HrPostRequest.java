/*
 * Posts form pairs to an HR endpoint with the account cookies attached and returns the object at
 * query.results.result of the parsed reply.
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

public class HrPostRequest extends Request {
    private Uri uri;
    private List<NameValuePair> params;

    public HrPostRequest(String url, List<NameValuePair> params) {
        // The same pairs go into both the URI query string and the POST body that responseData
        // sends.
        this.uri = buildUri(url, params);
        this.params = params;
    }

    @Override
    public JSONObject responseData() throws IOException, JSONException {

        JsonHttpClient client = JsonHttpClientFactory.getHrClient();
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
        cookieManager.ensureCookiesValidate();
        client.setCookies(cookieManager.getCookies());

        String jsonResp = client.post(uri.toString(), params);
        JSONObject jsonObject = new JSONObject(jsonResp);

        // If the reply has no "query" or "results", getJSONObject throws JSONException, so callers
        // see the failure as an exception.
        jsonObject = jsonObject.getJSONObject("query").getJSONObject("results");
        if (jsonObject != null) jsonObject = jsonObject.getJSONObject("result");
        return jsonObject;
    }

}
