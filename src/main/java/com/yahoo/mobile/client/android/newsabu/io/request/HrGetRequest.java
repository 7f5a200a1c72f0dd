package com.yahoo.mobile.client.android.newsabu.io.request;

import android.net.Uri;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.account.ICookieManager;
import com.yahoo.mobile.common.http.JsonHttpClient;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.JsonUtils;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HrGetRequest extends Request {
    public Uri uri;
    private boolean isWrappedQueryResult = false;
    private String extraParam;

    /**
     * Defaults to unwrapping the "query" envelope.
     */
    public HrGetRequest(String query, List<NameValuePair> nameValuePairs) {
        this(query, nameValuePairs, true);
    }

    /**
     * in case the JSON is wrapped with "query", e.g.
     *   {"query":{..."results":{"result":{JSON goes here}}}}
     * @param uri
     * @param nameValuePairs
     * @param isWrappedQueryResult
     */
    public HrGetRequest(String uri, List<NameValuePair> nameValuePairs, boolean isWrappedQueryResult) {
        this.uri = buildUri(uri, nameValuePairs);
        this.isWrappedQueryResult = isWrappedQueryResult;
    }

    /**
     * sometimes we need to pass an extra param "params.json=" to the end of the url
     * @param uri
     * @param nameValuePairs
     * @param extraParam
     */
    public HrGetRequest(String uri, List<NameValuePair> nameValuePairs, String extraParam) {
        this.uri = buildUri(uri, nameValuePairs);
        // Requests that carry an extra param are never unwrapped.
        this.isWrappedQueryResult = false;
        this.extraParam = extraParam;
    }

    @Override
    public JSONObject responseData() throws IOException, JSONException {
        String targetUri = uri.toString();
        if (!StringUtils.isEmpty(extraParam)) {
            // Joined with "&" after the built query, e.g. "/x?a=1" becomes "/x?a=1&params.json=V".
            // The value is not encoded here.
            targetUri = targetUri + "&params.json=" + extraParam;
        }

        JsonHttpClient client = JsonHttpClientFactory.getHrClient();
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
        // Cookies are validated before they are copied to the shared client.
        cookieManager.ensureCookiesValidate();
        client.setCookies(cookieManager.getCookies());
        JSONObject jsonObject = client.get(targetUri);

        // Unwraps only when asked and when "query" holds an object. Otherwise the response is
        // returned as is.
        if (isWrappedQueryResult && JsonUtils.getJSONObject(jsonObject, "query") != null){
            // Once "query" is present, "results" and "result" must be objects too, or
            // JSONException is thrown.
            jsonObject = jsonObject.getJSONObject("query").getJSONObject("results");
            if (jsonObject != null) jsonObject = jsonObject.getJSONObject("result");
        }

        return jsonObject;
    }
}
