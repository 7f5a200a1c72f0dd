/*
 * Pairs a context id with a comment count and carries both across Parcel boundaries. The id is
 * fixed at construction, while setCount can update the count.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model for comment counts
 */
public class CommentInfo implements Parcelable {
    /**
     * Final, so it is assigned only by the two constructors.
     */
    private final String contextId;
    private int count;

    public static final Parcelable.Creator<CommentInfo> CREATOR = new Parcelable.Creator<CommentInfo>() {
        public CommentInfo createFromParcel(Parcel in) {
            return new CommentInfo(in);
        }

        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };

    public CommentInfo(String contextId, int count) {
        this.contextId = contextId;
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContextId() {
        return contextId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the string and then the int, the order the Parcel constructor reads them back.
        dest.writeString(contextId);
        dest.writeInt(count);
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    public CommentInfo(Parcel in) {
        this.contextId = in.readString();
        this.count = in.readInt();
    }
}
