/*
 * Builds a bookmark API call from a path and query pairs, sends it with the shared bookmark-type
 * HTTP client, and returns the reply body. Before each send it refreshes the account cookies and
 * attaches them. It then picks the HTTP verb, and a JSON array body wins over the stored method
 * code. responseData parses the raw reply into a JSONObject for fillData.
 */
package com.yahoo.mobile.client.android.newsabu.io.request;

import android.net.Uri;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.account.ICookieManager;
import com.yahoo.mobile.common.http.JsonHttpClient;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch Bookmarks JSON
 *
 */
public class BookmarksRequest extends Request {
    /**
     * One of GET, POST or DELETE below, read only when no JSON body is set.
     */
    private int method;
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int DELETE = 3;
    private JSONArray jsonParam;
    public Uri uri;

    public BookmarksRequest(String operation, List<NameValuePair> params, int method) {
        this.uri = buildUri(operation, params);
        this.method = method;
    }

    /**
     * A JSON array body forces POST. It is sent with postJson, and the method code is not read.
     */
    public BookmarksRequest(String operation, List<NameValuePair> params, JSONArray json) {
        this.uri = buildUri(operation, params);
        this.method = POST;
        this.jsonParam = json;
    }

    /**
     * For all Bookmark requests
     * @return JSON string
     * @throws IOException
     * @throws JSONException
     */
    public String getResponse() throws IOException, JSONException {
        JsonHttpClient client = JsonHttpClientFactory.get(JsonHttpClientFactory.TYPE_BOOKMARK);
        String resp = null;
        ICookieManager cookieManager = HomerunAccountManager.getInstance().getCookieManager();
        // Cookies are validated before they are copied, so the request carries the current
        // session.
        cookieManager.ensureCookiesValidate();
        client.setCookies(cookieManager.getCookies());
        // With no JSON body, any method value other than GET, POST or DELETE matches no branch,
        // and the method returns null.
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
