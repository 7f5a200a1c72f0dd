/*
 * Fetches hosted content with the HR client and returns the first entry of the reply's
 * items.result array. The constructor builds the target URL string once from a base URL and
 * name/value pairs. responseData attaches the account cookies before the GET.
 */
package com.yahoo.mobile.client.android.newsabu.io.request;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.account.ICookieManager;
import com.yahoo.mobile.common.http.JsonHttpClient;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Hosted JSON
 *
 */
public class HostedContentRequest extends Request {
    public String uri;

    public HostedContentRequest(String url, List<NameValuePair> nameValuePairs) {
        this.uri = buildNativeUri(url, nameValuePairs);
    }

    /**
     * Joins the pairs as name=value with "&" and puts them after "?" without encoding. For url
     * "/a" and pairs (x,1),(y,2) the result is "/a?x=1&y=2". A null or empty list still gives
     * "/a?".
     */
    public String buildNativeUri(String url, List<NameValuePair> nameValuePairs) {
        String params = "";
        if (nameValuePairs != null && nameValuePairs.size() > 0) {
            StringBuilder paramsBuilder = new StringBuilder(params);
            for (NameValuePair nvp : nameValuePairs) {
                paramsBuilder.append(nvp.getName()).append("=").append(nvp.getValue()).append("&");
            }
            params = paramsBuilder.toString();
            // Drops the "&" added after the last pair.
            params = StringUtils.removeEnd(params, "&");
        }
        params = url + "?" + params;
        return params;
    }

    @Override
    public JSONObject responseData() throws IOException, JSONException {
        JsonHttpClient client = JsonHttpClientFactory.getHrClient();
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
        cookieManager.ensureCookiesValidate();
        client.setCookies(cookieManager.getCookies());
        JSONObject jsonObject = client.get(uri);
        // If "items" or "result" is missing or the array is empty, org.json throws JSONException
        // here or on the next line.
        jsonObject = jsonObject.getJSONObject("items");
        jsonObject = jsonObject.getJSONArray("result").getJSONObject(0);
        return jsonObject;
    }

}
