/*
 * Parcels a video rendition's width, height and bitrate as three raw ints, in that order on both
 * sides.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_SapiVideoStreamMetaData extends $AutoValue_SapiVideoStreamMetaData {

    public static final Parcelable.Creator<AutoValue_SapiVideoStreamMetaData> CREATOR = new Parcelable.Creator<AutoValue_SapiVideoStreamMetaData>() {
        @Override
        public AutoValue_SapiVideoStreamMetaData createFromParcel(Parcel in) {
            // Reads by position: the first int becomes width, the second height and the third
            // bitrate. For example, a stream written as 1280, 720, 3000000 is rebuilt with those
            // same values only while this order matches writeToParcel.
            return new AutoValue_SapiVideoStreamMetaData(
                in.readInt(), 
                in.readInt(), 
                in.readInt() 
            );
        }
    
        @Override
        public AutoValue_SapiVideoStreamMetaData[] newArray(int size) {
            return new AutoValue_SapiVideoStreamMetaData[size];
        }
    };

    public AutoValue_SapiVideoStreamMetaData(
        int width, 
        int height, 
        int bitrate) {
        super(
            width, 
            height, 
            bitrate);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getWidth());
        dest.writeInt(getHeight());
        dest.writeInt(getBitrate());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
