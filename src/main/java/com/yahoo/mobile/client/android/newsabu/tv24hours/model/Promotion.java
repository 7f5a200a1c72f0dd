/*
 * Holds a promotion entry that sits among the channels. It is a ChannelBase of promotion type,
 * filled from JSON with a uuid, title, description and banner image. fillFromJson requires all
 * four keys and passes the title and description to the banner as its descriptions. writeToParcel
 * and the Parcel constructor round-trip the same fields in the same order, including the follow
 * flag.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;

import org.json.JSONException;
import org.json.JSONObject;

public class Promotion extends ChannelBase implements BaseModel {
    private String description;
    private Image banner;

    public Promotion() {
        super(TYPE_PROMOTION);
    }

    /**
     * Each getString or getJSONObject call throws JSONException when its key is missing, so a
     * partly filled promotion can be left behind.
     */
    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        uuid = jsonObject.getString("uuid");
        title = jsonObject.getString("title");
        description = jsonObject.getString("description");

        JSONObject banObject = jsonObject.getJSONObject("banner");
        banner = new Image();
        banner.fillFromJson(banObject);
        // Runs after banner.fillFromJson, so these descriptions replace any the banner image
        // parsed itself.
        banner.setDescriptions(title, "", description);
    }

    public Image getBanner() {
        return banner;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uuid);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeParcelable(banner, i);
        parcel.writeByte((byte) (follow ? 1 : 0));
    }

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel parcel) {
            return new Promotion(parcel);
        }

        @Override
        public Promotion[] newArray(int i) {
            return new Promotion[i];
        }
    };

    /**
     * Passes the same type as the default constructor, so a restored promotion keeps its promotion
     * type.
     */
    public Promotion(Parcel parcel) {
        super(TYPE_PROMOTION);
        uuid = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        banner = parcel.readParcelable(Image.class.getClassLoader());
        follow = parcel.readByte() != 0;
    }
}
