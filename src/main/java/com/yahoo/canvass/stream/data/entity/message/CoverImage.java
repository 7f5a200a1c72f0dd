/*
 * Parcelable holder for one image URL read from JSON by Gson; writeToParcel writes that single
 * string and the Parcel constructor reads it back.
 */
package com.yahoo.canvass.stream.data.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CoverImage implements Parcelable{

    @SerializedName("url")
    private String url;

    public CoverImage() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    /**
     * Public, unlike the Parcel constructor in ContextInfo; reads the one string writeToParcel
     * wrote.
     */
    public CoverImage(Parcel in) {
        url = in.readString();
    }

    public static final Creator<CoverImage> CREATOR = new Creator<CoverImage>() {
        @Override
        public CoverImage createFromParcel(Parcel source) {
            return new CoverImage(source);
        }

        @Override
        public CoverImage[] newArray(int size) {
            return new CoverImage[size];
        }
    };
}
