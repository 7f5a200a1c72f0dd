/*
 * Immutable description of one image rendition: its URL, its pixel width and height, and a tag
 * naming the size. As a Parcelable it writes and reads the fields in the order url, width, height,
 * tag.
 */
package com.yahoo.mobile.client.android.livechat.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageResolution implements Parcelable {
    public static final Parcelable.Creator<ImageResolution> CREATOR
            = new Parcelable.Creator<ImageResolution>() {
        @Override
        public ImageResolution createFromParcel(Parcel source) {
            return new ImageResolution(source);
        }

        @Override
        public ImageResolution[] newArray(int size) {
            return new ImageResolution[size];
        }
    };

    private final int height;
    private final int width;
    private final String url;
    private final String tag;

    public ImageResolution(String url, int width, int height, String tag) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two renditions are equal when url, width and height match; the tag is ignored, so a 640x360
     * entry and a fit-width-640 entry with the same URL and size compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ImageResolution) {
            ImageResolution comparing = (ImageResolution) obj;
            if (url.equals(comparing.url)
                    && width == comparing.width
                    && height == comparing.height)
                return true;
        }

        return false;
    }

    public int getHeight() {
        return height;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(tag);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    public ImageResolution(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        tag = in.readString();
    }
}
