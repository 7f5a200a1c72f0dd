/*
 * Sends a GET with the HR client and account cookies and returns the reply's "promotion" object.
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

public class PromotionGetRequest extends Request {
    private Uri uri;

    /**
     * The path and pairs become a Uri once, and each responseData call resends the same request.
     */
    public PromotionGetRequest(String url, List<NameValuePair> params) {
        this.uri = buildUri(url, params);
    }

    @Override
    public JSONObject responseData() throws IOException, JSONException {
        JsonHttpClient client = JsonHttpClientFactory.getHrClient();
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
        cookieManager.ensureCookiesValidate();
        client.setCookies(cookieManager.getCookies());
        JSONObject jsonObject = client.get(uri.toString());

        // Throws JSONException instead of returning null when the reply has no "promotion" object.
        return jsonObject.getJSONObject("promotion");
    }
}
