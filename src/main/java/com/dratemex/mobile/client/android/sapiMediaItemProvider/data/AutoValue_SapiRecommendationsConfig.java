/*
 * Parcels a recommendations paging setting made of two ints, start and count, written and read
 * back in that order with no null markers because both are primitives.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_SapiRecommendationsConfig extends $AutoValue_SapiRecommendationsConfig {

    public static final Parcelable.Creator<AutoValue_SapiRecommendationsConfig> CREATOR = new Parcelable.Creator<AutoValue_SapiRecommendationsConfig>() {
        @Override
        public AutoValue_SapiRecommendationsConfig createFromParcel(Parcel in) {
            // Argument order must match writeToParcel: the first int read is start and the second
            // is count, and swapping them would silently exchange the two values.
            return new AutoValue_SapiRecommendationsConfig(
                in.readInt(), 
                in.readInt() 
            );
        }
    
        @Override
        public AutoValue_SapiRecommendationsConfig[] newArray(int size) {
            return new AutoValue_SapiRecommendationsConfig[size];
        }
    };

    public AutoValue_SapiRecommendationsConfig(
        int start, 
        int count) {
        super(
            start, 
            count);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getStart());
        dest.writeInt(getCount());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
