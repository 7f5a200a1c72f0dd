/*
 * Models a channel category holding a list of Channel subchannels, an optional ParentInfo and an
 * outSource flag. The flag is true when the uuid contains no UUID-shaped substring, and
 * ChannelOverview uses it to key a category by url instead of uuid. Categories come from JSON, the
 * constructors or a Parcel; writeToParcel puts the type first so the Parcel constructor can pass
 * it to the base constructor.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelCategory extends ChannelBase implements BaseModel {
    private List<Channel> channels;
    private ParentInfo parentInfo;
    /**
     * Set by the uuid-taking constructors and fillFromJson, and carried over by the parcel and
     * clone paths.
     */
    private boolean outSource = false;

    public ChannelCategory(String uuid, String title, String url,String alias) {
        super(TYPE_CHANNEL_CATEGORY);
        this.uuid = uuid;
        this.title = title;
        this.url = url;
        this.alias = alias;
        // find() searches anywhere in the uuid, so 0123abcd-0000-0000-0000-000000000000 gives
        // outSource false while news-sports gives true; a null uuid throws NullPointerException.
        this.outSource = !Pattern.compile(VIDEOID_PATTERN_EXPECTED)
                .matcher(uuid).find();
    }


    public ChannelCategory() {
        super(TYPE_CHANNEL_CATEGORY);
    }
    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        uuid = json.getString("uuid");
        title = json.getString("title");
        url = json.getString("url");
        alias = json.getString("alias");
        this.outSource = !Pattern.compile(VIDEOID_PATTERN_EXPECTED)
                .matcher(uuid).find();
        // When JsonUtils returns no array, channels stays null, which ChannelOverview reads as a
        // category still waiting for its channels.
        JSONArray jsonArray = JsonUtils.getJSONArray(json, "subchannels");
        if(jsonArray != null) {
            channels = new ArrayList<Channel>();
            for(int i =0; i < jsonArray.length(); i++) {
                // Each subchannel parses on its own, so a malformed one is printed and skipped
                // while the rest are kept.
                try {
                    Channel channel = new Channel();
                    channel.fillFromJson(jsonArray.getJSONObject(i));
                    channels.add(channel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public ChannelCategory(String uuid, String title, String url, String alias, List<Channel> channels) {
        this(uuid, title, url,alias);
        this.channels = channels;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public ParentInfo getParentInfo() {
        return parentInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public void setParentInfo(ParentInfo parentInfo) {
        this.parentInfo = parentInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes first because the Parcel constructor reads it before anything else to call
        // super; the rest must match that constructor field for field.
        dest.writeString(getType());
        dest.writeString(url);
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(alias);
        dest.writeByte(follow ? (byte) 1 : (byte) 0);
        dest.writeTypedList(channels);
        dest.writeParcelable(parentInfo, flags);
        dest.writeByte(outSource ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<ChannelCategory> CREATOR = new Parcelable.Creator<ChannelCategory>() {
        public ChannelCategory createFromParcel(Parcel in) {
            return new ChannelCategory(in);
        }

        @Override
        public ChannelCategory[] newArray(int size) {
            return new ChannelCategory[size];
        }
    };

    public ChannelCategory(Parcel parcel) {
        super(parcel.readString());

        url = parcel.readString();
        uuid = parcel.readString();
        title = parcel.readString();
        alias = parcel.readString();
        follow = parcel.readByte() != 0;
        channels = parcel.createTypedArrayList(Channel.CREATOR);
        parentInfo = (ParentInfo)parcel.readParcelable(ParentInfo.class.getClassLoader());
        outSource =parcel.readByte() != 0;
    }
    private  static final String VIDEOID_PATTERN_EXPECTED = "([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12})";

    public boolean isOutsource() {
        return outSource;
    }

    @Override
    public ChannelCategory clone() {
        ChannelCategory category = new ChannelCategory();
        category.url = url;
        category.uuid = uuid;
        category.outSource = outSource;
        category.title = title;
        category.alias = alias;
        category.parentInfo = parentInfo;
        category.channels = new ArrayList<>();
        category.follow = follow;
        if (channels != null) {
            for (Channel channel : channels) {
                category.channels.add(channel);
            }
        }
        return category;
    }


}
