/*
 * Fetches one page of follower avatars and a following count for a uuid on a background thread and
 * returns them together in a Value. doInBackground builds the following_information request from
 * the first Param. It reads the tv_followers section into Avatar objects and the
 * tv_following_information section for the count. It returns null if the request or any parsing
 * step throws.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Avatar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelFollowingInfoFetchTask extends AsyncTask<ChannelFollowingInfoFetchTask.Param, Void, ChannelFollowingInfoFetchTask.Value> {

    private final Context context;

    public ChannelFollowingInfoFetchTask(final Context context) {
        this.context = context;
    }

    @Override
    public Value doInBackground(Param... params) {
        String version = "v1";

        Uri.Builder builder = new Uri.Builder();

        builder.path("/" + version + "/tv/following_information");
        builder.appendQueryParameter("uuid", params[0].uuid);
        builder.appendQueryParameter("start", String.valueOf(params[0].start));
        builder.appendQueryParameter("count", String.valueOf(params[0].num));
        builder.appendQueryParameter("region", "AU");

        Value ret = null;

        try {
            List<Avatar> avatars = new ArrayList<>();


            JSONObject response = JsonHttpClientFactory.getHrClient().get(builder.build().toString());

            // Stays 0 when the following-information result array is empty.
            int total = 0;

            if (response.getJSONObject("tv_followers") != null) {
                JSONArray followers = response.getJSONObject("tv_followers").getJSONArray("result");

                // Each follower element becomes an Avatar, kept in response order.
                for (int i = 0; i < followers.length(); i++) {
                    final Avatar avatar = new Avatar();
                    avatar.fillFromJson(followers.getJSONObject(i));
                    avatars.add(avatar);
                }
            }

            if (response.getJSONObject("tv_following_information") != null) {
                JSONArray followInfos = response.getJSONObject("tv_following_information").getJSONArray("result");

                if (followInfos.length() > 0) {
                    JSONObject info = followInfos.getJSONObject(0);
                    // total comes from following_counts and does not depend on how many avatars
                    // this page holds, so a page of 3 avatars can carry a total of 42.
                    total = info.getInt("following_counts");
                }
            }

            ret = new Value(avatars, total);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static class Value {
        public final List<Avatar> followers;
        public final int total;

        /**
         * Private so that only doInBackground creates a Value.
         */
        private Value(List<Avatar> followers, int total) {
            this.followers = followers;
            this.total = total;
        }

        public List<Avatar> getFollowers() {
            return followers;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * Only the first Param is used. Its start and num are sent as the start and count query
     * parameters.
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
}
