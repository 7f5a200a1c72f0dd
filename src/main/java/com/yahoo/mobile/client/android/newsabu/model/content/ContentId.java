/*
 * Pairs a content id with a reference id, for passing between Android components as a Parcelable.
 * Both strings are written and read back in the same order.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentId implements Parcelable {

    /**
     * Same value that Content.isFeatured compares against.
     */
    public static final String FEATURED = "1";

    private final String id;
    private String referenceId;


    public ContentId(String id, String referenceId) {
        this.id = id;
        this.referenceId = referenceId;
    }

    public String getId() {
        return id;
    }

    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(referenceId);

    }

    public static final Parcelable.Creator<ContentId> CREATOR = new Parcelable.Creator<ContentId>() {
        public ContentId createFromParcel(Parcel in) {
            return new ContentId(in);
        }

        public ContentId[] newArray(int size) {
            return new ContentId[size];
        }
    };

    /**
     * Reads id then referenceId, matching the order in writeToParcel.
     */
    public ContentId(final Parcel inParcel) {
        this.id = inParcel.readString();
        this.referenceId = inParcel.readString();
    }
}
