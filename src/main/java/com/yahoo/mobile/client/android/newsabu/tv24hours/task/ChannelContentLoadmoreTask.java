/*
 * Loads a further page of content items for a channel, keyed by uuid or alias, and returns them as
 * Content objects, or null when the request or parsing fails.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.util.UuidUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelContentLoadmoreTask extends AsyncTask<String, Void, List<Content>> {
    @Override
    public List<Content> doInBackground(String... param) {
        String version = "v1";

        android.net.Uri.Builder builder = new Uri.Builder();

        builder.path("/" + version + "/tv/channel_content_loadmore");
        // Expects three string params: the uuid or alias, then start and count passed through
        // unchanged, for example ("news", "10", "5").
        builder.appendQueryParameter(UuidUtil.isUuid(param[0]) ? "uuid" : "alias", param[0]);
        builder.appendQueryParameter("start", param[1]);
        builder.appendQueryParameter("count", param[2]);
        builder.appendQueryParameter("region", "AU");

        List<Content> ret = null;
        try {
            JSONObject response = JsonHttpClientFactory.getHrClient().get(builder.build().toString());

            JSONObject channelContent = response.getJSONObject("tv_channel_content_loadmore");

            JSONArray contentVideos = channelContent.getJSONArray("result");

            // An empty result gives an empty list, while any exception gives null, so callers can
            // tell "no more items" apart from a failure.
            ret = new ArrayList<>();
            for (int i= 0; i < contentVideos.length(); i++) {
                Content content = new Content();
                content.fillFromJson(contentVideos.getJSONObject(i));
                ret.add(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }
}
