/*
 * Maps one followed channel from JSON onto a ChannelBase of the user-channel type, adding an
 * avatar image and a summary, and carries the same four values through a Parcel. fillFromJson and
 * the Parcel constructor fill the same fields, and writeToParcel must write them in the order the
 * Parcel constructor reads them.
 */
package com.yahoo.mobile.client.android.newsabu.model.livechat;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ChannelBase;
import com.yahoo.mobile.common.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingChannel extends ChannelBase implements BaseModel {

    private Image avatar;
    private String summary;

    public UserFollowingChannel() {
        super(TYPE_USER_CHANNEL);
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // json.getString throws JSONException when the key is absent, so a channel without id or
        // display_name fails here, while summary and avatar are read through JsonUtils.
        this.uuid = json.getString("id");
        this.title = json.getString("display_name");
        this.summary = JsonUtils.getString(json, "summary");

        // Cleared first so that refilling an existing instance from JSON without an avatar leaves
        // null instead of the earlier image.
        avatar = null;
        JSONObject avatarJson = JsonUtils.getJSONObject(json, "avatar");
        if (avatarJson != null) {
            avatar = new Image();
            avatar.fillFromJson(avatarJson);
        }
    }

    public Image getAvatar() {
        return avatar;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is uuid, title, summary, avatar, and it must match the reads in the
        // Parcel constructor one for one.
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeParcelable(avatar, flags);
    }

    public UserFollowingChannel(Parcel in) {
        super(TYPE_USER_CHANNEL);

        uuid = in.readString();
        title = in.readString();
        summary = in.readString();
        // The Image class loader lets readParcelable find Image's CREATOR when the Parcel is read
        // back.
        avatar = in.readParcelable(Image.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserFollowingChannel> CREATOR = new Parcelable.Creator<UserFollowingChannel>() {
        @Override
        public UserFollowingChannel createFromParcel(Parcel source) {
            return new UserFollowingChannel(source);
        }

        @Override
        public UserFollowingChannel[] newArray(int size) {
            return new UserFollowingChannel[size];
        }
    };
}
