/*
 * Describes one caption track, parsed by Gson from closedcaptions JSON entries and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order (lang, url, contentType), because a Parcel gives values back by position.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ClosedCaption implements Parcelable {

    @SerializedName("lang")
    public String lang;
    @SerializedName("url")
    public String url;
    @SerializedName("content_type")
    public String contentType;


    public ClosedCaption(final String lang, final String url, final String contentType) {
        this.lang = lang;
        this.url = url;
        this.contentType = contentType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        final ClosedCaption closedCaption = (ClosedCaption) o;

        // Compares all three fields null-safely, so two captions whose url is null and whose other
        // fields match are equal.
        return !(!Objects.equals(lang, closedCaption.lang)
                || !Objects.equals(url, closedCaption.url)
                || !Objects.equals(contentType, closedCaption.contentType));

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal captions always give equal
        // hash codes.
        return Objects.hash(lang, url, contentType);
    }

    /**
     * Lets Android rebuild captions from a Parcel through the Parcel constructor.
     */
    public static final Creator<ClosedCaption> CREATOR = new Creator<ClosedCaption>() {
        @Override
        public ClosedCaption createFromParcel(final Parcel in) {
            return new ClosedCaption(in);
        }

        @Override
        public ClosedCaption[] newArray(final int size) {
            return new ClosedCaption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(lang);
        parcel.writeString(url);
        parcel.writeString(contentType);
    }

    /**
     * Reads in the order writeToParcel wrote; swapping two lines would put the url into lang.
     */
    public ClosedCaption(final Parcel in) {
        lang = in.readString();
        url = in.readString();
        contentType = in.readString();
    }

}
