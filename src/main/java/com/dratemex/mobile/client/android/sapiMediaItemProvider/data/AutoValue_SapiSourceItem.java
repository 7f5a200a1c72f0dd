/*
 * Parcels a single nullable list of streams, writing it with writeList and reading it back as an
 * ArrayList through this class's loader.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.List;

final class AutoValue_SapiSourceItem extends $AutoValue_SapiSourceItem {

    public static final Parcelable.Creator<AutoValue_SapiSourceItem> CREATOR = new Parcelable.Creator<AutoValue_SapiSourceItem>() {
        @Override
        public AutoValue_SapiSourceItem createFromParcel(Parcel in) {
            return new AutoValue_SapiSourceItem(
                in.readArrayList(SapiSourceItem.class.getClassLoader()) 
            );
        }
    
        @Override
        public AutoValue_SapiSourceItem[] newArray(int size) {
            return new AutoValue_SapiSourceItem[size];
        }
    };

    public AutoValue_SapiSourceItem(
        @Nullable List<SapiStream> streams) {
        super(
            streams);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No presence marker is written because writeList encodes a null list on its own, and
        // readArrayList in the CREATOR then returns null for it.
        dest.writeList(getStreams());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
