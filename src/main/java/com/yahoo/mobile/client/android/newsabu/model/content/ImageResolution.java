/*
 * Immutable description of one image rendition (URL, width, height and tag) that can be sent
 * through a Parcel. equals and hashCode use only the URL, width and height. Two renditions that
 * differ only in tag therefore compare equal and hash alike.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageResolution implements Parcelable {
    private final String url;
    private final int width;
    private final int height;
    private final String tag;

    public ImageResolution(String url, int width, int height, String tag) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order url, width, height, tag must match the Parcel constructor.
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(tag);
    }

    public static final Parcelable.Creator<ImageResolution> CREATOR =
            new Parcelable.Creator<ImageResolution>() {
                public ImageResolution createFromParcel(Parcel in) {
                    return new ImageResolution(in);
                }

                public ImageResolution[] newArray(int size) {
                    return new ImageResolution[size];
                }
            };

    public ImageResolution(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        tag = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        // Returns false for null or for objects that are not ImageResolution. Otherwise it
        // compares URL, width and height and ignores the tag.
        return !(o == null || !(o instanceof ImageResolution)) &&
                url.equals(((ImageResolution)o).url) && width == ((ImageResolution)o).width &&
                height == ((ImageResolution)o).height;
    }

    @Override
    public int hashCode() {
        // This uses the same three fields as equals, so equal objects hash alike, and a null URL
        // contributes 0. For example, a URL hash h with 640x360 gives (31*h + 640)*31 + 360.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
