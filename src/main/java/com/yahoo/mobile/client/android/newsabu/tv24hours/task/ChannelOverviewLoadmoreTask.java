/*
 * Loads a further page of channel categories for the overview on a background thread, using start
 * and num from Param. It returns them as a list, or null on failure.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelOverviewLoadmoreTask extends AsyncTask<ChannelOverviewLoadmoreTask.Param, Void, List<ChannelCategory>> {

    @Override
    public List<ChannelCategory> doInBackground(Param... values) {
        Uri.Builder builder = new Uri.Builder();

        builder.path("/v1/tv/channel_overview_loadmore");
        builder.appendQueryParameter("start", String.valueOf(values[0].start));
        builder.appendQueryParameter("count", String.valueOf(values[0].num));
        builder.appendQueryParameter("region", "AU");

        List<ChannelCategory> ret = null;
        try {
            JSONObject response = JsonHttpClientFactory.getHrClient().get(builder.build().toString());

            // The categories sit at result[0].channels. A missing level at any point throws and
            // ends in the catch.
            JSONArray channels = response.getJSONObject("tv_channel_overview_loadmore").getJSONArray("result").getJSONObject(0).getJSONArray("channels");

            // An empty channels array gives an empty list. An exception resets ret to null, so a
            // list half built before the failure is never returned.
            ret = new ArrayList<>();
            for (int i = 0; i < channels.length(); i++) {
                ChannelCategory category = new ChannelCategory();
                category.fillFromJson(channels.getJSONObject(i));
                ret.add(category);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * Paging input. start and num are sent as the start and count query parameters.
     */
    public static class Param {
        public final int start;
        public final int num;

        public Param(int start, int num) {
            this.start = start;
            this.num = num;
        }
    }
}
