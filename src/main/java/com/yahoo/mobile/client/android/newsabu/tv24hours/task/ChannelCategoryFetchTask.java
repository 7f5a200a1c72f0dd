/*
 * Fetches one page of channels for a uuid on a background thread, together with an optional
 * parent-info record, and returns both in a Value. doInBackground builds a relative request path
 * with the uuid, the paging values from Param, and fixed parentinfo and region parameters. It
 * sends the request through the shared JSON client and converts each result element into a
 * Channel. Any exception during the request or parsing returns null instead of a partial result.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ParentInfo;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelCategoryFetchTask extends AsyncTask<ChannelCategoryFetchTask.Param, Void, ChannelCategoryFetchTask.Value> {

    @Override
    public Value doInBackground(Param... values) {
        Uri.Builder builder = new Uri.Builder();

        builder.path("/v1/tv/channel_category");
        // Only the first Param is used. Its start and num are sent as the start and count query
        // parameters.
        builder.appendQueryParameter("uuid", values[0].uuid);
        builder.appendQueryParameter("start", String.valueOf(values[0].start));
        builder.appendQueryParameter("count", String.valueOf(values[0].num));
        builder.appendQueryParameter("parentinfo", Boolean.toString(true));
        builder.appendQueryParameter("region", "AU");

        Value ret = null;
        try {
            JSONObject response = JsonHttpClientFactory.getHrClient().get(builder.build().toString());

            JSONArray channelLists = response.getJSONObject("tv_channel_category").getJSONArray("result");

            List<Channel> channels = new ArrayList<>();
            for (int i = 0; i < channelLists.length(); i++) {
                Channel channel = new Channel();
                channel.fillFromJson(channelLists.getJSONObject(i));
                channels.add(channel);
            }

            // The parent-info section is optional. If it is absent or its result array is empty,
            // parentInfo stays null, and only the first element of that array is used.
            JSONObject parentInfos = JsonUtils.getJSONObject(response, "tv_channel_parentinfo");
            ParentInfo parentInfo = null;
            if (parentInfos != null) {
                JSONArray parentInfoResult = parentInfos.getJSONArray("result");

                if (parentInfoResult.length() > 0) {
                    parentInfo = new ParentInfo();
                    parentInfo.fillFromJson(parentInfoResult.getJSONObject(0));
                }
            }

            ret = new Value(channels, parentInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Request input that is copied into the query string.
     */
    public static class Param {
        public final String uuid;
        public final int start;
        public final int num;

        public Param(String uuid, int start, int num) {
            this.uuid = uuid;
            this.start = start;
            this.num = num;
        }
    }

    public static class Value {
        public final List<Channel> channels;
        public final ParentInfo parentInfo;

        /**
         * Private so that only doInBackground creates a Value, after every channel has parsed.
         */
        private Value(List<Channel> channels, ParentInfo parentInfo) {
            this.channels = channels;
            this.parentInfo = parentInfo;
        }

        public List<Channel> getChannels() {
            return channels;
        }

        public ParentInfo getParentInfo() {
            return parentInfo;
        }
    }
}
