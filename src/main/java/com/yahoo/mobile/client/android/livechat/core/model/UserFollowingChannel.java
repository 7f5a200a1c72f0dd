/*
 * A channel a user follows, parsed from a JSON item whose id and display_name are required and
 * whose summary and avatar are optional. It extends ChannelBase with the type user_channel. In a
 * Parcel it writes the base fields first and then its own.
 */
package com.yahoo.mobile.client.android.livechat.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingChannel extends ChannelBase {

    public static final Parcelable.Creator<UserFollowingChannel> CREATOR
            = new Parcelable.Creator<UserFollowingChannel>() {
        @Override
        public UserFollowingChannel createFromParcel(Parcel source) {
            return new UserFollowingChannel(source);
        }

        @Override
        public UserFollowingChannel[] newArray(int size) {
            return new UserFollowingChannel[size];
        }
    };
    private String summary;
    private Image avatar;

    public UserFollowingChannel(JSONObject json) throws JSONException {
        super(ChannelBase.TYPE_USER_CHANNEL, json);

        // A missing id or display_name throws JSONException, which UserFollowingList catches for
        // each item.
        uuid = json.getString("id");
        title = json.getString("display_name");
        // An absent summary stays null rather than becoming empty.
        summary = json.optString("summary", null);
        avatar = null;
        JSONObject avatarObj = json.optJSONObject("avatar");
        if (avatarObj != null) {
            avatar = new Image(avatarObj);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Image getAvatar() {
        return avatar;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // the parcel constructor reads the base fields first via super(in)
        super.writeToParcel(dest, flags);
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(summary);
        // A null avatar is written as a null marker and comes back as null.
        dest.writeParcelable(avatar, flags);
    }

    public UserFollowingChannel(Parcel in) {
        super(in);

        uuid = in.readString();
        title = in.readString();
        summary = in.readString();
        // The Image class loader lets the Parcel find Image's CREATOR.
        avatar = in.readParcelable(Image.class.getClassLoader());
    }
}
