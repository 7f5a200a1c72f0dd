/*
 * Reads stock data with the HR client and returns the first entry of the reply's stock.result
 * array.
 */
package com.yahoo.mobile.client.android.newsabu.io.request;

import android.net.Uri;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.account.ICookieManager;
import com.yahoo.mobile.common.http.JsonHttpClient;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.JsonUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockRequest extends Request {
    public Uri uri;

    /**
     * The symbols string is used as the request path, with the pairs as query parameters.
     */
    public StockRequest(String symbols, List<NameValuePair> nameValuePairs) {
        this.uri = buildUri(symbols, nameValuePairs);
    }

    @Override
    public JSONObject responseData() throws IOException, JSONException {
        JsonHttpClient client = JsonHttpClientFactory.getHrClient();
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
        cookieManager.ensureCookiesValidate();
        client.setCookies(cookieManager.getCookies());
        JSONObject jsonObject = client.get(uri.toString());
        jsonObject = JsonUtils.getJSONObject(jsonObject, "stock");
        // Runs only when a "stock" object was found, and otherwise null is returned. An empty or
        // missing "result" array throws JSONException.
        if (jsonObject != null) jsonObject = jsonObject.getJSONArray("result").getJSONObject(0);
        return jsonObject;
    }
}
