/*
 * Sends a follow-query API call built from a path and query pairs. It uses the follow-query client
 * from JsonHttpClientFactory with the account cookies attached. getResponse picks GET, POST or
 * DELETE from the method code and returns the raw body, and responseData parses that body into a
 * JSONObject.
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

public class FollowQueryRequest extends Request {
    private int method;
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int DELETE = 3;
    private JSONObject jsonParam;
    public Uri uri;
    
    /**
     * method must be GET, POST or DELETE. Any other value sends nothing, and getResponse returns
     * null.
     */
    public FollowQueryRequest(String operation, List<NameValuePair> params, int method) {
        this.uri = buildUri(operation, params);
        this.method = method;
    }

    public String getResponse() throws IOException, JSONException {
        // This client is cached in JsonHttpClientFactory and shared with every other caller of the
        // same type.
        JsonHttpClient client = JsonHttpClientFactory.get(JsonHttpClientFactory.TYPE_FOLLOW_QUERY);
        String resp = null;
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
        cookieManager.ensureCookiesValidate();
        client.setCookies(cookieManager.getCookies());
        if(jsonParam != null) resp = client.postJson(uri.toString(), jsonParam);
        else if(method == GET) resp = client.getRaw(uri.toString());
        else if(method == POST) resp = client.post(uri.toString(), null);
        else if(method == DELETE) resp = client.delete(uri.toString());
        return resp;
    }

    @Override
    public JSONObject responseData() throws IOException, JSONException {
        String resp = getResponse();
        return new JSONObject(resp);
    }
}
