/*
 * Parcels a media source made of a streaming URL, a manifest, a list of source items and a content
 * type. writeToParcel and the CREATOR follow that same order and mark each nullable string with an
 * int flag, 0 for present and 1 for null, ahead of its text.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.List;

final class AutoValue_SapiSource extends $AutoValue_SapiSource {

    public static final Parcelable.Creator<AutoValue_SapiSource> CREATOR = new Parcelable.Creator<AutoValue_SapiSource>() {
        @Override
        public AutoValue_SapiSource createFromParcel(Parcel in) {
            return new AutoValue_SapiSource(
                (in.readInt() == 0) ? in.readString() : null, 
                (in.readInt() == 0) ? in.readString() : null, 
                in.readArrayList(SapiSource.class.getClassLoader()), 
                (in.readInt() == 0) ? in.readString() : null 
            );
        }
    
        @Override
        public AutoValue_SapiSource[] newArray(int size) {
            return new AutoValue_SapiSource[size];
        }
    };

    public AutoValue_SapiSource(
        @Nullable String streamingUrl, 
        @Nullable String manifest, 
        @Nullable List<SapiSourceItem> sourceItemList, 
        @Nullable String contentType) {
        super(
            streamingUrl, 
            manifest, 
            sourceItemList, 
            contentType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (getStreamingUrl() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getStreamingUrl());
        }
        if (getManifest() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getManifest());
        }
        // The list sits between the manifest and content-type entries, and moving it here without
        // moving it in the CREATOR would misalign every later read.
        dest.writeList(getSourceItemList());
        if (getContentType() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getContentType());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
