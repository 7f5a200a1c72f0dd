/*
 * Fetches the channel overview for the fixed region on a background thread and fills a
 * ChannelOverview from the first element of the response's result array. It returns null if the
 * request fails or that element is missing.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelOverview;

import org.json.JSONObject;

public class ChannelOverviewFetchTask extends AsyncTask<Void, Void, ChannelOverview> {
    @Override
    public ChannelOverview doInBackground(Void... voids) {
        Uri.Builder builder = new Uri.Builder();

        builder.path("/v1/tv/channel_overview");
        builder.appendQueryParameter("region", "AU");

        ChannelOverview ret = null;
        try {
            JSONObject response = JsonHttpClientFactory.getHrClient().get(builder.build().toString());

            JSONObject overviewResponse = response.getJSONObject("tv_channel_overview").getJSONArray("result").getJSONObject(0);
            ChannelOverview overview = new ChannelOverview();

            overview.fillFromJson(overviewResponse);

            // Assigned only after fillFromJson returns, so a parse failure never yields a partly
            // filled overview.
            ret = overview;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
