/*
 * Accumulates pages of followed channels for one user, with duplicates removed by channel uuid,
 * along with the server's total and a running index of items consumed. The JSON constructor takes
 * the first page, and append merges later pages and returns the channels that were new. isComplete
 * compares progress with total. removeChannel keeps the list, the map and the index in step, and
 * fillUserSetting adds privacy flags from a separate JSON object.
 */
package com.yahoo.mobile.client.android.livechat.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingList extends JsonModel {

    public static final Parcelable.Creator<UserFollowingList> CREATOR
            = new Parcelable.Creator<UserFollowingList>() {
        @Override
        public UserFollowingList createFromParcel(Parcel source) {
            return new UserFollowingList(source);
        }

        @Override
        public UserFollowingList[] newArray(int size) {
            return new UserFollowingList[size];
        }
    };
    private boolean isSelf = false;
    private boolean isPublic = false;
    private int total = 0;
    /**
     * Counts every item processed, including duplicates and items that failed to parse. It starts
     * at -1, so lastGotIndex + 1 is the number of items seen.
     */
    private int lastGotIndex = -1;
    private List<UserFollowingChannel> followingChannels = new ArrayList<>();
    /**
     * Maps uuid to channel for duplicate checks and removal; when built from JSON it holds the
     * same objects as followingChannels.
     */
    private Map<String, UserFollowingChannel> channelMap = new HashMap<>();

    public UserFollowingList(JSONObject json) throws JSONException {
        super(json);

        total = json.getInt("total");
        JSONArray ja = json.getJSONArray("items");
        // Example: three items where the third repeats the first uuid leave two channels and a
        // lastGotIndex of 2.
        for (int i = 0; i < ja.length(); ++i) {
            // A malformed item is printed and skipped, but it still advances lastGotIndex below.
            try {
                UserFollowingChannel channel = new UserFollowingChannel(ja.getJSONObject(i));

                if (!channelMap.containsKey(channel.getUuid())) {
                    followingChannels.add(channel);
                    channelMap.put(channel.getUuid(), channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ++lastGotIndex;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * append more following channels
     * return added follow channels
     */
    public List<UserFollowingChannel> append(UserFollowingList channelList) {
        // Returns only the channels not already present; a null page returns an empty list and
        // changes nothing. The index grows by the number of channels the incoming page kept, not
        // by that page's own index: a page of 10 items with one internal duplicate adds 9. total
        // is replaced by the incoming page's total.
        List<UserFollowingChannel> newChannels = new ArrayList<>();
        if (null == channelList) {
            return newChannels;
        }

        Iterator<UserFollowingChannel> channelIterator = channelList.followingChannels.iterator();
        while (channelIterator.hasNext()) {
            UserFollowingChannel channel = channelIterator.next();

            if (!channelMap.containsKey(channel.getUuid())) {
                followingChannels.add(channel);
                newChannels.add(channel);
                channelMap.put(channel.getUuid(), channel);
            }

            ++lastGotIndex;
        }
        total = channelList.total;

        return newChannels;
    }

    /**
     * A missing or non-boolean key is printed and swallowed; if isSelf parses but isPublic fails,
     * isSelf keeps its new value.
     */
    public void fillUserSetting(JSONObject json) throws JSONException {
        try {
            isSelf = json.getBoolean("isSelf");
            isPublic = json.getBoolean("isPublic");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<UserFollowingChannel> getFollowingChannels() {
        return followingChannels;
    }

    public int getLastGotIndex() {
        return lastGotIndex;
    }

    /**
     * Example: total 3 and three items with one duplicate uuid keep 2 channels, but lastGotIndex
     * is 2, so the second test ends paging.
     */
    public boolean isComplete() {
        // Either count reaching total ends paging, e.g. total 3 with 3 unique channels kept.
        return (followingChannels.size() >= total) || (lastGotIndex + 1 >= total);
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * @param channelId
     * remove target channel
     * @return
     * true if target channel successfully removed, otherwise false
     */
    public boolean removeChannel(String channelId) {
        // An unknown id returns false and changes nothing; on success lastGotIndex drops by one
        // along with the list.
        UserFollowingChannel channel = channelMap.remove(channelId);
        if (channel != null) {
            if (followingChannels.remove(channel)) {
                --lastGotIndex;
                return true;
            }
        }

        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSelf ? 1 : 0));
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeInt(total);
        dest.writeInt(lastGotIndex);
        // After the list, the map is written again entry by entry, each value with its key.
        dest.writeTypedList(followingChannels);
        dest.writeInt(channelMap.size());
        for (Map.Entry<String, UserFollowingChannel> iterator : channelMap.entrySet()) {
            dest.writeString(iterator.getKey());
            dest.writeParcelable(iterator.getValue(), flags);
        }
    }

    public UserFollowingList(Parcel in) {
        super(in);

        isSelf = in.readByte() != 0;
        isPublic = in.readByte() != 0;
        total = in.readInt();
        lastGotIndex = in.readInt();
        followingChannels = in.createTypedArrayList(UserFollowingChannel.CREATOR);

        int mapCapacity = in.readInt();
        // The written size serves both as the initial capacity and as the loop count.
        channelMap = new HashMap<>(mapCapacity);
        for (int i = 0; i < mapCapacity; ++i) {
            // Each readParcelable creates a new object, so after unparceling the map values are
            // separate instances from the list elements.
            channelMap.put(in.readString(), (UserFollowingChannel) in.readParcelable(UserFollowingChannel.class.getClassLoader()));
        }
    }
}
