/*
 * Models the parent of a channel with a uuid, a title and one brand logo resolution picked from a
 * parsed Image. A ChannelCategory holds it through setParentInfo and writes it into its own
 * parcel.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class represent parent of channel.
 */

public class ParentInfo extends ChannelBase implements BaseModel,Parcelable {
    private ImageResolution brandLogo;

    public ParentInfo() {
        super(TYPE_PARENT_INFO);
    }

    @Override
    public void fillFromJson(JSONObject json) throws JSONException {
        uuid = json.getString("uuid");
        title = json.getString("title");
        // Logo parsing is optional: any failure, including a missing brand_logo key, is swallowed
        // and leaves brandLogo unchanged.
        try {
            Image brandLogoImage = new Image();
            brandLogoImage.fillFromJson(json.getJSONObject("brand_logo"));
            // Prefers the 606x168 rendition and falls back to original when getImageForTag returns
            // null; if both are missing, brandLogo ends up null.
            brandLogo = brandLogoImage.getImageForTag("606x168");
            if (brandLogo == null) {
                brandLogo = brandLogoImage.getImageForTag("original");
            }
        } catch (Exception ex) {

        }
    }

    public ImageResolution getBrandLogo() {
        return brandLogo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(title);
        // The logo goes before the follow int, and the Parcel constructor reads them in that same
        // order.
        dest.writeParcelable(brandLogo, flags);

        dest.writeInt(follow ? 1 : 0);
    }

    public static final Parcelable.Creator<ParentInfo> CREATOR = new Parcelable.Creator<ParentInfo>() {
        public ParentInfo createFromParcel(Parcel in) {
            return new ParentInfo(in);
        }

        @Override
        public ParentInfo[] newArray(int size) {
            return new ParentInfo[size];
        }
    };

    public ParentInfo(Parcel parcel) {
        super(TYPE_PARENT_INFO);
        uuid = parcel.readString();
        title = parcel.readString();
        brandLogo = (ImageResolution)parcel.readParcelable(ImageResolution.class.getClassLoader());
        follow = parcel.readInt() != 0;
    }




}
