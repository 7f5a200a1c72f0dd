/*
 * Parcels one playable stream, made of its URL, an optional MIME type, the manifest, and optional
 * video and audio metadata objects, in that order on both the write side and the read side.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.AudioStreamMetaData;
import com.dratemex.mobile.client.android.mediaitemprovider.data.VideoStreamMetaData;

final class AutoValue_SapiStream extends $AutoValue_SapiStream {

    public static final Parcelable.Creator<AutoValue_SapiStream> CREATOR = new Parcelable.Creator<AutoValue_SapiStream>() {
        @Override
        public AutoValue_SapiStream createFromParcel(Parcel in) {
            return new AutoValue_SapiStream(
                in.readString(), 
                (in.readInt() == 0) ? in.readString() : null, 
                in.readString(), 
                (VideoStreamMetaData) in.readParcelable(SapiStream.class.getClassLoader()), 
                (AudioStreamMetaData) in.readParcelable(SapiStream.class.getClassLoader()) 
            );
        }
    
        @Override
        public AutoValue_SapiStream[] newArray(int size) {
            return new AutoValue_SapiStream[size];
        }
    };

    public AutoValue_SapiStream(
        String streamUrl, 
        @Nullable String mimeType, 
        String manifest, 
        @Nullable VideoStreamMetaData videoStreamMetaData, 
        @Nullable AudioStreamMetaData audioStreamMetaData) {
        super(
            streamUrl, 
            mimeType, 
            manifest, 
            videoStreamMetaData, 
            audioStreamMetaData);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getStreamUrl());
        if (getMimeType() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getMimeType());
        }
        dest.writeString(getManifest());
        dest.writeParcelable(getVideoStreamMetaData(), flags);
        dest.writeParcelable(getAudioStreamMetaData(), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
