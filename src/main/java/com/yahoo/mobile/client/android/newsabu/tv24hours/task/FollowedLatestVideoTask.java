/*
 * Loads the latest videos from the channels the current user follows, grouped by channel, in a
 * background task that takes no arguments. A new client carries the account manager's cookies and
 * requests the followed-latest-videos path. Each element of the "result" array under
 * "channel_list" fills one LatestFollowedChannel. Errors are printed rather than thrown.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.LatestFollowedChannel;
import com.yahoo.mobile.common.http.JsonHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * asynctask of getting followed latest videos
 */
public class FollowedLatestVideoTask extends AsyncTask<Void, Void,
    List<LatestFollowedChannel>> {
    private static final String TAG = "FollwedLatestVideoTask";

    @Override
    public List<LatestFollowedChannel> doInBackground(Void... params) {
        JsonHttpClient client = new JsonHttpClient(
            "tv-api.example");
        client.init("");
        // The request is sent with the cookies that the account manager holds for the current
        // user.
        client.setCookies(HomerunAccountManager.getInstance().
            getCookieManager().getCookies());

        // build URI
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.path("/v1/tv/user/followed_latest_videos");
        uriBuilder.appendQueryParameter("region", "AU");
        // out stays null if the request fails or either top-level key is missing, so null means
        // nothing usable came back.
        List<LatestFollowedChannel> out = null;
        try {
            JSONObject response = client.get(uriBuilder.build().toString());
            JSONArray array =
                response.getJSONObject("channel_list").getJSONArray("result");
            out = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                LatestFollowedChannel latestFollowedChannel =
                    new LatestFollowedChannel();
                latestFollowedChannel.
                    fillFromJson(array.getJSONObject(i));
                out.add(latestFollowedChannel);
            }
        } catch (Exception e) {
            // If an entry fails to parse after out is created, the entries read so far are still
            // returned; for example, a failure on the third of five entries returns a list of two.
            e.printStackTrace();
        }

        return out;
    }
}
