/*
 * Loads a channel and its live programs for a given uuid or alias on a background thread.
 * doInBackground sends the key as uuid or alias depending on its format and reads the first result
 * of the channel_content response. It fills a Channel and a list of Programs from that result. It
 * then passes the programs and the Context to Schedule.syncReminder before building the Value, and
 * any failure returns null.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Schedule;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.UuidUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelContentFetchTask extends AsyncTask<String, Void, ChannelContentFetchTask.Value> {
    private static final String TAG = "ChannelContentFetchTask";
    private final Context context;

    public ChannelContentFetchTask(final Context context) {
        this.context = context;
    }

    @Override
    public Value doInBackground(String... param) {
        android.net.Uri.Builder builder = new Uri.Builder();

        builder.path("/v1/tv/channel_content");
        // A value that UuidUtil recognises as a uuid is sent as uuid and anything else as alias.
        // The count is fixed at 10.
        builder.appendQueryParameter(UuidUtil.isUuid(param[0]) ? "uuid" : "alias", param[0]);
        builder.appendQueryParameter("count", String.valueOf(10));
        builder.appendQueryParameter("region", "AU");

        Value ret = null;
        try {
            String requestUrl = builder.build().toString();

            NewsLog.d(TAG, "request " + requestUrl);

            JSONObject response = JsonHttpClientFactory.getHrClient().get(requestUrl);

            // Only the first element of result is read. An empty array throws here, and the task
            // then returns null.
            JSONObject channelContent = response.getJSONObject("tv_channel_content").getJSONArray("result").getJSONObject(0);

            Channel channel = new Channel();
            channel.fillFromJson(channelContent.getJSONObject("channel"));

            ArrayList<Program> lives = new ArrayList<>();
            JSONArray jsonPrograms = channelContent.getJSONArray("live");
            for (int i = 0; i < jsonPrograms.length(); i++) {
                Program program = new Program(false);
                program.fillFromJson(jsonPrograms.getJSONObject(i));
                lives.add(program);
            }

            // Runs on the background thread before the Value is built, so it finishes before any
            // caller receives the programs.
            Schedule.syncReminder(lives, context);

            ret = new Value(channel, lives);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static class Value {
        public final Channel channel;
        public final List<Program> lives;

        public Value(Channel channel, List<Program> lives) {
            this.channel = channel;
            this.lives = lives;
        }

        public Channel getChannel() {
            return channel;
        }

        public List<Program> getLives() {
            return lives;
        }
    }
}
