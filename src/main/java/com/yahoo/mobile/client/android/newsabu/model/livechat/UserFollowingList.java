/*
 * Builds a user's followed channels page by page: fillFromJson turns one JSON page into
 * UserFollowingChannel objects, and append merges another parsed list into this one. channelMap,
 * keyed by uuid, keeps followingChannels free of duplicates. lastGotIndex counts every item read,
 * skipped ones included, so isComplete can compare progress with the server's total.
 * fillUserSetting sets the two visibility flags on its own.
 */
package com.yahoo.mobile.client.android.newsabu.model.livechat;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingList implements BaseModel {

    private boolean isSelf;
    private boolean isPublic;
    private int total;
    /**
     * Starts at -1, so it equals the number of items read minus one: after one page of 10 items it
     * is 9.
     */
    private int lastGotIndex;
    private List<UserFollowingChannel> followingChannels;
    private Map<String, UserFollowingChannel> channelMap;

    public UserFollowingList() {
        isSelf = false;
        isPublic = false;
        total = 0;
        lastGotIndex = -1;
        followingChannels = new ArrayList<>();
        channelMap = new HashMap<>();
    }

    /**
     * append a list to current one
     * @param list List will be appended
     * @return Return the new added items
     */
    public List<UserFollowingChannel> append(UserFollowingList list) {
        // Only channels whose uuid was not already present go into this list, so the caller gets
        // just the newly added rows.
        List<UserFollowingChannel> newFollowingChannels = new ArrayList<>();

        if (list == null) {
            return newFollowingChannels;
        }

        for (UserFollowingChannel followingChannel : list.getFollowingChannels()) {
            if (!channelMap.containsKey(followingChannel.getUuid())) {
                followingChannels.add(followingChannel);
                newFollowingChannels.add(followingChannel);
                channelMap.put(followingChannel.getUuid(), followingChannel);
            }

            // Advanced for duplicates too, because a skipped duplicate still used up one of the
            // server's items.
            ++lastGotIndex;
        }

        // The incoming list's total replaces this one's, so the latest page decides the count.
        total = list.total;

        return newFollowingChannels;
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // getInt and getJSONArray throw JSONException when total or items is missing, so a page
        // without them adds no channels.
        total = json.getInt("total");

        JSONArray channelArray = json.getJSONArray("items");
        for (int i = 0; i < channelArray.length(); i++) {
            // A bad item, such as one without an id, is logged and skipped, but lastGotIndex still
            // advances below.
            try {
                UserFollowingChannel followingChannel = new UserFollowingChannel();
                followingChannel.fillFromJson(channelArray.getJSONObject(i));
                if (!channelMap.containsKey(followingChannel.getUuid())) {
                    followingChannels.add(followingChannel);
                    channelMap.put(followingChannel.getUuid(), followingChannel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ++lastGotIndex;
        }
    }

    public void fillUserSetting(JSONObject json) throws JSONException {
        try {
            // If isSelf is missing, the exception skips the isPublic read too, and both flags keep
            // their previous values.
            isSelf = json.getBoolean("isSelf");
            isPublic = json.getBoolean("isPublic");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<UserFollowingChannel> getFollowingChannels() {
        return followingChannels;
    }

    /**
     * get the index that already got
     * @return index
     */
    public int getLastGotIndex() {
        return lastGotIndex;
    }

    /**
     * Check if all items are sent to user
     * Some items may be skipped as invalid or duplicate,
     * so the last got index might not match the list size
     * @return true if complete
     * false if not
     */
    public boolean isComplete() {
        // Example: total 20, with 20 items read and 2 of them duplicates, gives a size of 18,
        // which is below 20, but lastGotIndex 19 plus 1 reaches 20, so the list is complete.
        return followingChannels.size() >= total || lastGotIndex + 1 >= total;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public boolean removeChannel(String uuid) {
        // Counts as removed only when the uuid is in both the map and the list; total is
        // untouched. Example: with total 10 and 10 channels, removing one leaves size 9 and
        // lastGotIndex 8, so isComplete turns false again.
        UserFollowingChannel channel = channelMap.remove(uuid);
        if (channel != null && followingChannels.remove(channel)) {
            --lastGotIndex;
            return true;
        }
        return false;
    }
}
