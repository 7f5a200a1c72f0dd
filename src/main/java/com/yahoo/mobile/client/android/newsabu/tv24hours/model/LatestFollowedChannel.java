/*
 * Models a recently followed channel as a uuid, a title and a list of videos, tagged
 * TYPE_LATEST_FOLLOWED. fillFromJson reads the two required strings and builds one Content per
 * element of the videos array. The Parcel constructor reads back exactly the fields writeToParcel
 * writes, in the same order.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class represent latest followed channels information.
 */

public class LatestFollowedChannel extends ChannelBase implements BaseModel, Parcelable {
    private List<Content> videos;
    public LatestFollowedChannel() {
        super(ChannelBase.TYPE_LATEST_FOLLOWED);
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // Both keys are required; a missing one throws JSONException before videos is touched.
        uuid = json.getString("uuid");
        title = json.getString("title");

        JSONArray jsonArray = json.getJSONArray("videos");
        if (jsonArray != null) {
            videos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Content c = new Content();
                // A video that fails to parse throws out of fillFromJson, leaving videos partly
                // filled.
                c.fillFromJson(jsonArray.getJSONObject(i));
                videos.add(c);
            }
        }
    }
    public List<Content> getVideos() {
        return videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(title);
        // Only uuid, title, follow and videos cross the parcel; url and alias are not written and
        // come back null.
        dest.writeInt(follow ? 1 : 0);
        dest.writeTypedList(videos);
    }

    public static final Parcelable.Creator<LatestFollowedChannel> CREATOR = new Parcelable.Creator<LatestFollowedChannel>() {
        public LatestFollowedChannel createFromParcel(Parcel in) {
            return new LatestFollowedChannel(in);
        }

        @Override
        public LatestFollowedChannel[] newArray(int size) {
            return new LatestFollowedChannel[size];
        }
    };

    public LatestFollowedChannel(Parcel parcel) {
        super(ChannelBase.TYPE_LATEST_FOLLOWED);
        uuid = parcel.readString();
        title = parcel.readString();
        follow = parcel.readInt() != 0;
        videos = parcel.createTypedArrayList(Content.CREATOR);
    }
}
