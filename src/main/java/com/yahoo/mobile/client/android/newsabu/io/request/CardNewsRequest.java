/*
 * Fetches one JSON object from a card news endpoint with the HTTP client from
 * JsonHttpClientFactory.get(8). Built with query parameters, it sends a GET to the URI. Built with
 * a JSON body, it POSTs that body and parses the reply text as a JSON object.
 */
package com.yahoo.mobile.client.android.newsabu.io.request;

import android.net.Uri;

import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardNewsRequest extends Request {

    public Uri uri;
    private JSONObject jsonParam;

    public CardNewsRequest(String uriString, List<NameValuePair> queryParams) {
        uri = buildUri(uriString, queryParams);
    }

    /**
     * This constructor takes no query parameters, so the path alone forms the URI.
     */
    public CardNewsRequest(String uriString, JSONObject jsonParam) {
        uri = new Uri.Builder()
                .path(uriString)
                .build();
        this.jsonParam = jsonParam;
    }

    @Override
    public JSONObject responseData() throws IOException, JSONException {
        // A null jsonParam (always the case after the query-parameter constructor) selects GET;
        // any body selects POST.
        if (jsonParam == null) {
            return JsonHttpClientFactory.get(8).get(uri.toString());
        }
        return new JSONObject(JsonHttpClientFactory.get(8).postJson(uri.toString(), jsonParam));
    }
}
