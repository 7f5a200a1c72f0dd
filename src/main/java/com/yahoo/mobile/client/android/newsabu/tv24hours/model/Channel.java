/*
 * Models a single channel that is filled from JSON and passed between Android components as a
 * Parcelable. fillFromJson reads the required strings, unescapes the optional description, parses
 * the banner and avatar images, builds one Content per entry in the videos array and then clears
 * the follow flag. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, and CREATOR sends unparceling to that constructor.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends ChannelBase implements BaseModel {
    private String description;
    private Image banner;
    private Image avatar;
    private String provider;
    private List<Content> videos;


    public Channel() {
        super(TYPE_CHANNEL);
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        // Each of these required keys throws JSONException if it is absent.
        uuid = json.getString("uuid");
        title = json.getString("title");
        provider = json.getString("provider");
        url = json.getString("url");
        alias = json.getString("alias");
        // description is read through JsonUtils and is unescaped only when non-null, so XML
        // entities in the feed become plain characters.
        description = JsonUtils.getString(json, "description");
        if(description != null) {
            description = StringEscapeUtils.unescapeXml(description);
        }
        banner = new Image();
        banner.fillFromJson(json.getJSONObject("banner"));

        avatar = new Image();
        avatar.fillFromJson(json.getJSONObject("avatar"));

        JSONArray jsonArray = json.getJSONArray("videos");
        // One Content is built per array element, in order; an element that fails to parse sends
        // its JSONException out of fillFromJson.
        if (jsonArray != null) {
            videos = new ArrayList<Content>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Content c = new Content();
                c.fillFromJson(jsonArray.getJSONObject(i));
                videos.add(c);
            }
        }
        // Follow state is not taken from JSON here; it is reset to false and changed later through
        // setFollow.
        follow = false;
    }

    public Image getAvatar() {
        return avatar;
    }

    public Image getBanner() {
        return banner;
    }

    public String getDescription() {
        return description;
    }

    public String getProvider() {
        return provider;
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
        dest.writeString(url);
        dest.writeString(alias);
        dest.writeString(provider);
        dest.writeString(description);

        // follow is written as an int, 1 for true and 0 for false, and the Parcel constructor
        // treats any nonzero value as true.
        dest.writeInt(follow ? 1 : 0);
        dest.writeParcelable(banner, flags);
        dest.writeParcelable(avatar, flags);

        dest.writeTypedList(videos);
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };



    public Channel(Parcel parcel) {
        super(TYPE_CHANNEL);
        uuid = parcel.readString();
        title = parcel.readString();
        url = parcel.readString();
        alias = parcel.readString();
        provider = parcel.readString();
        description = parcel.readString();

        follow = parcel.readInt() != 0;
        banner = (Image) parcel.readParcelable(Image.class.getClassLoader());
        avatar = (Image) parcel.readParcelable(Image.class.getClassLoader());

        videos = parcel.createTypedArrayList(Content.CREATOR);
    }
}
