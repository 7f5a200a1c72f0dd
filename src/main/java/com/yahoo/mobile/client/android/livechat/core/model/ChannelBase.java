/*
 * Shared base for channel-like models built from JSON or a Parcel. It holds a fixed type tag plus
 * a uuid, a title and a follow flag, and returns the uuid as the id under which follow state is
 * observed. Subclasses pass their type to the JSON constructor and fill uuid and title themselves.
 */
package com.yahoo.mobile.client.android.livechat.core.model;

import com.yahoo.mobile.client.android.newsabu.tv24hours.model.FollowStateObserver;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class ChannelBase extends JsonModel implements FollowStateObserver {
    public static String TYPE_CHANNEL = "type_channel";
    public static String TYPE_CHANNEL_CATEGORY = "type_channel_category";
    public static String TYPE_LATEST_FOLLOWED = "type_latest_followed";
    public static String TYPE_PROMOTION = "type_promotion";
    public static String TYPE_PARENT_INFO = "type_parent_info";
    public static String TYPE_USER_CHANNEL = "user_channel";

    private final String type;

    public boolean follow;
    public String uuid;
    public String title;

    /**
     * Follow state always starts false for JSON input; uuid and title stay null until the subclass
     * sets them.
     */
    public ChannelBase(String type, JSONObject json) throws JSONException {
        super(json);
        this.type = type;
        this.follow = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getObservingId() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public final String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean isFollow() {
        return follow;
    }

    @Override
    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    /**
     * Writes type, uuid, title and then follow as one byte; the Parcel constructor must read them
     * back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeByte((byte) (follow ? 1 : 0));
    }

    public ChannelBase(Parcel in) {
        super(in);

        type = in.readString();
        uuid = in.readString();
        title = in.readString();
        follow = in.readByte() != 0;
    }
}
