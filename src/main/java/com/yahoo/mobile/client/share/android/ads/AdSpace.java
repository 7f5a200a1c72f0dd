package com.yahoo.mobile.client.share.android.ads;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

/**
 * class that represents an ad space name
 * this is used for request ads for this ad space
 */
public final class AdSpace implements Parcelable {

    public String adSpaceName;

    public int count;

    /**
     * @param adSpaceName the ad space name
     * @param count       the number of ads that you request
     */
    public AdSpace(@NonNull String adSpaceName, @IntRange(from = 1, to = 20) int count) {
        this.adSpaceName = adSpaceName;
        this.count = count;
    }

    public String getAdSpaceName() {
        return adSpaceName;
    }

    public int getCount() {
        return count;
    }

    // methods for parcelable

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The write order (string, then int) must match the read order in createFromParcel.
        out.writeString(getAdSpaceName());
        out.writeInt(getCount());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AdSpace> CREATOR
            = new Parcelable.Creator<AdSpace>() {
        @Override
        public AdSpace createFromParcel(Parcel in) {
            return new AdSpace(in.readString(), in.readInt());
        }

        @Override
        public AdSpace[] newArray(int size) {
            return new AdSpace[size];
        }
    };
}
