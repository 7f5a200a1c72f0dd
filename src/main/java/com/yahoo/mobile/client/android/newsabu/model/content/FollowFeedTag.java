/*
 * Parses a follow-list response into ChannelFollow entries, appending them to the inherited
 * followList and recommendedFollowList and setting the inherited paging fields offset, total and
 * count. The following_list section, its first result entry, that entry's items and the three
 * paging numbers are read with throwing getters, so any of them missing ends the parse with a
 * JSONException. The recommended_tags section is read with opt getters and may be absent.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import com.yahoo.mobile.common.util.NewsLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFeedTag extends FollowFeed {

    @Override
    public void fillFromJson(final JSONObject json) throws JSONException {
        JSONObject followingList = json.getJSONObject("following_list");

        JSONArray results = followingList.getJSONArray("result");
        // Only the first element of "result" is used, and an empty result array throws here.
        JSONObject resultList = results.getJSONObject(0);
        JSONArray array = resultList.getJSONArray("items");

        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);

            // Empty objects are skipped rather than turned into blank follows.
            if (item == null || item.length() <= 0) {
                continue;
            }

            ChannelFollow followedItem = new ChannelFollow();
            // One item that fails to parse is logged and dropped, so it does not abort the rest of
            // the list.
            try {
                followedItem.fillFromJsonForTag(item);
                followList.add(followedItem);
            } catch (Exception e) {
                NewsLog.e(TAG, "Parsing ChannelFollow failed due to: ", e);
            }
        }

        // These are read after the items, so a missing paging key throws when followList has
        // already been appended to.
        offset = resultList.getInt("offset");
        total = resultList.getInt("total");
        count = resultList.getInt("count");

        // If recommended_tags or its result array is absent, recommendedFollowList is left as it
        // was.
        JSONObject recommendedList = json.optJSONObject("recommended_tags");
        if (recommendedList != null) {
            JSONArray recommended = recommendedList.optJSONArray("result");
            if (recommended != null) {
                for (int i = 0; i < recommended.length(); i++) {
                    // This getter sits outside the try, so an element that is not an object throws
                    // out of the whole method.
                    JSONObject item = recommended.getJSONObject(i);
                    ChannelFollow followedItem = new ChannelFollow();
                    try {
                        followedItem.fillFromJsonForRecommendedTag(item);
                        recommendedFollowList.add(followedItem);
                    } catch (Exception e) {
                        NewsLog.e(TAG, "Parsing recommended tag ChannelFollow failed due to: ", e);
                    }
                }
            }
        }
    }
}
