/*
 * A stricter parser for the same reply that also fills the recommended list. Missing structure or
 * paging fields throw, while a single bad entry is logged and skipped.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import com.yahoo.mobile.common.util.NewsLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFeedProvider extends FollowFeed  {

    @Override
    public void fillFromJson(JSONObject obj) throws JSONException {
        // Unlike the superclass, it uses the throwing getters, so a missing following_list, result
        // array, first element, items array or paging field aborts the whole parse.
        JSONObject followingList = obj.getJSONObject("following_list");
        JSONObject item = followingList.getJSONArray("result").getJSONObject(0);
        JSONArray itemJsonArray = item.getJSONArray("items");

        int arraySize = itemJsonArray.length();
        for (int i = 0; i < arraySize; i++) {
            JSONObject tmp = itemJsonArray.getJSONObject(i);
            if (tmp != null && tmp.length() > 0) {
                ChannelFollow followList = new ChannelFollow();
                try {
                    // The entry is added only after its parse succeeds, so a failing entry leaves
                    // no partial object in the list.
                    followList.fillFromJsonForProvider(tmp);
                    this.followList.add(followList);
                } catch(Exception ex) {
                    NewsLog.e(TAG, "Parsing ChannelFollow failed due to: ", ex);
                }
            }
        }

        // These run after the item loop, so when one is missing the exception leaves followList
        // already filled.
        offset = item.getInt("offset");
        total = item.getInt("total");
        count = item.getInt("count");

        JSONObject recommendedProvider = obj.optJSONObject("recommended_providers");

        // recommended_providers is optional; when it is absent or has no result array, the
        // recommended list is left as it is.
        if(recommendedProvider != null) {
            JSONArray recommendedProviderResult = recommendedProvider.optJSONArray("result");

            if(recommendedProviderResult != null) {
                for (int i = 0; i < recommendedProviderResult.length(); i++) {
                    // getJSONObject sits outside the try, so a non-object element here still
                    // aborts the parse.
                    JSONObject providerItem = recommendedProviderResult.getJSONObject(i);
                    ChannelFollow providerFollow = new ChannelFollow();
                    try{
                        providerFollow.fillFromJsonForRecommendedProvider(providerItem);
                        recommendedFollowList.add(providerFollow);

                    } catch(Exception ex) {
                        NewsLog.e(TAG, "Parsing recommended provider ChannelFollow failed due to: ", ex);
                    }
                }
            }
        }
    }
}
