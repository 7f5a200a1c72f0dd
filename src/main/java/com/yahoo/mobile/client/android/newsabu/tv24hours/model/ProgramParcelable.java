/*
 * Makes Program Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor must handle the fields in the same order. Only videoList is written, not
 * programVideo, so a restored object serves its videos from the parcelled list.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramParcelable extends Program implements Parcelable {

    public static final Creator<ProgramParcelable> CREATOR = new Creator<ProgramParcelable>() {
        @Override
        public ProgramParcelable createFromParcel(final Parcel in) {
            return new ProgramParcelable(in);
        }

        @Override
        public ProgramParcelable[] newArray(final int size) {
            return new ProgramParcelable[size];
        }
    };


    public ProgramParcelable(boolean isCurrent) {
        super(isCurrent);
    }

    /**
     * Field order here must stay in step with the reads in the Parcel constructor below.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(title);
        out.writeString(startTime);
        out.writeString(uuid);
        out.writeInt(currentIndex);
        out.writeInt(totalVideoCount);
        out.writeString(groupId);
        // Booleans are written as the bytes 1 and 0, and the reader tests for == 1.
        out.writeByte(today ? (byte) 1 : (byte) 0);
        out.writeByte(isCurrent ? (byte) 1 : (byte) 0);
        out.writeTypedList(videoList);
    }

    public ProgramParcelable(Parcel in) {
        this.title = in.readString();
        this.startTime = in.readString();
        this.uuid = in.readString();
        this.currentIndex = in.readInt();
        this.totalVideoCount = in.readInt();
        this.groupId = in.readString();
        this.today = in.readByte() == 1;
        this.isCurrent = in.readByte() == 1;
        // Uses ProgramVideo.CREATOR, so each video goes through its own Parcel constructor.
        this.videoList = in.createTypedArrayList(ProgramVideo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
