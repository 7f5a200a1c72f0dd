/*
 * Sends follow API calls, with or without a JSON object body, over the bookmark-type client that
 * BookmarksRequest also uses. The caller fixes the path, query pairs, verb and body when building
 * the request. getResponse refreshes and attaches the account cookies, picks the call from the
 * body and verb, and returns the raw reply. responseData parses that reply into a JSONObject.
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
 * Request for Follow APIs
 *
 */
public class FollowRequest extends Request {
    private int method;
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int DELETE = 3;
    public static final int PUT = 4;
    private JSONObject jsonParam;
    public Uri uri;

    public FollowRequest(String operation, List<NameValuePair> params, int method) {
        this.uri = buildUri(operation, params);
        this.method = method;
    }

    /**
     * A JSON body given without a verb is sent as POST.
     */
    public FollowRequest(String operation, List<NameValuePair> params, JSONObject jsonObj) {
        this.uri = buildUri(operation, params);
        this.method = POST;
        this.jsonParam = jsonObj;
    }

    /**
     * With a body, only POST (postJson) and PUT (putJson) send anything. For example, a body with
     * DELETE matches neither inner branch, and getResponse returns null.
     */
    public FollowRequest(String url, List<NameValuePair> params, JSONObject jsonObj, int method) {
        this.uri = buildUri(url, params);
        this.method = method;
        this.jsonParam = jsonObj;
    }

    public String getResponse() throws IOException, JSONException {
        JsonHttpClient client = JsonHttpClientFactory.get(JsonHttpClientFactory.TYPE_BOOKMARK);
        String resp = null;
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
        cookieManager.ensureCookiesValidate();
        client.setCookies(cookieManager.getCookies());
        // A non-null body takes precedence and skips the outer else-if chain. So a body-less POST
        // through post(uri, null) happens only when jsonParam is null.
        if(jsonParam != null) {
            if(method == POST) resp = client.postJson(uri.toString(), jsonParam);
            else if(method == PUT) resp = client.putJson(uri.toString(), jsonParam);
        }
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
