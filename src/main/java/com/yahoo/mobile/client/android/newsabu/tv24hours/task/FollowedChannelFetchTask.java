/*
 * Fetches one page of the current user's followed channels on a background thread and turns each
 * JSON entry into a Channel. The two Integer arguments become the start and count query values. A
 * new client carries the account manager's cookies, and channels are read from the "result" array
 * under "followed_channels". A wrong argument count or any failure returns null rather than an
 * empty list, so callers can tell a failed request from an empty one.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.common.http.JsonHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FollowedChannelFetchTask is used to fetch list of followed channel of the current user.
 */
public class FollowedChannelFetchTask extends AsyncTask<Integer, Void, List<Channel>> {
    private static final String API_PATH = "/v1/tv/user/followed_channels";
    private static final String QUERY_START = "start";
    private static final String QUERY_COUNT = "count";
    private static final String JSON_CHANNEL_INFO = "followed_channels";

    @Override
    public List<Channel> doInBackground(Integer... params) {
        // Exactly two arguments are required, start then count; for example, execute(0, 20) sends
        // start=0&count=20.
        if (params.length != 2) {
            return null;
        }

        // build URI
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.path(API_PATH);
        uriBuilder.appendQueryParameter(QUERY_START, String.valueOf(params[0]));
        uriBuilder.appendQueryParameter(QUERY_COUNT, String.valueOf(params[1]));
        uriBuilder.appendQueryParameter("region", "AU");

        JsonHttpClient client = new JsonHttpClient(
            "tv-api.example");
        client.init("");
        HomerunAccountManager accountManager = HomerunAccountManager.getInstance();
        // The request carries the cookies that the account manager holds for the current user.
        client.setCookies(accountManager.getCookieManager().getCookies());
        try {
            JSONObject response = client.get(uriBuilder.build().toString());
            JSONArray array = response.getJSONObject(JSON_CHANNEL_INFO).getJSONArray(
                "result");
            List<Channel> out = new ArrayList<>();
            // Entries keep the server's order, and an empty array gives an empty list, not null.
            for (int i = 0; i < array.length(); i++) {
                Channel newChannel = new Channel();
                newChannel.fillFromJson(array.getJSONObject(i));
                out.add(newChannel);
            }
            return out;
        } catch (Exception e) {
            // Any exception, such as a network error, a missing key or one malformed entry, drops
            // the whole page, and no partial list is returned.
            e.printStackTrace();
        }
        return null;
    }

}
