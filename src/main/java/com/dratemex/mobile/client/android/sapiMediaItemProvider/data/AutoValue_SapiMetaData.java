/*
 * Writes a media item's metadata into an Android Parcel and rebuilds it from one. writeToParcel
 * and the CREATOR walk the same fixed field order: three nullable strings, the float duration and
 * long sync point, seven more nullable strings, six lists, the genre, the segment-title map and
 * the long view count. Each nullable string carries an int marker ahead of it, so the reader stays
 * aligned whether or not the value was present. Both paths go through a single constructor that
 * hands every value to the superclass in the same order.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue;

import java.util.List;
import java.util.Map;

final class AutoValue_SapiMetaData extends $AutoValue_SapiMetaData {

    /**
     * Android looks up this public static CREATOR to rebuild the object, and its read order must
     * mirror writeToParcel exactly, so adding or moving a field means changing both places
     * together.
     */
    public static final Parcelable.Creator<AutoValue_SapiMetaData> CREATOR = new Parcelable.Creator<AutoValue_SapiMetaData>() {
        @Override
        public AutoValue_SapiMetaData createFromParcel(Parcel in) {
            return new AutoValue_SapiMetaData(
                (in.readInt() == 0) ? in.readString() : null, 
                (in.readInt() == 0) ? in.readString() : null, 
                (in.readInt() == 0) ? in.readString() : null, 
                in.readFloat(), 
                in.readLong(), 
                (in.readInt() == 0) ? in.readString() : null, 
                (in.readInt() == 0) ? in.readString() : null, 
                (in.readInt() == 0) ? in.readString() : null, 
                (in.readInt() == 0) ? in.readString() : null, 
                (in.readInt() == 0) ? in.readString() : null, 
                (in.readInt() == 0) ? in.readString() : null, 
                (in.readInt() == 0) ? in.readString() : null, 
                in.readArrayList(SapiMetaData.class.getClassLoader()), 
                in.readArrayList(SapiMetaData.class.getClassLoader()), 
                in.readArrayList(SapiMetaData.class.getClassLoader()), 
                in.readArrayList(SapiMetaData.class.getClassLoader()), 
                in.readArrayList(SapiMetaData.class.getClassLoader()), 
                in.readArrayList(SapiMetaData.class.getClassLoader()),
                (in.readInt() == 0) ? in.readString() : null,
                in.readHashMap(SapiMetaData.class.getClassLoader()),
                in.readLong() 
            );
        }
    
        @Override
        public AutoValue_SapiMetaData[] newArray(int size) {
            return new AutoValue_SapiMetaData[size];
        }
    };

    public AutoValue_SapiMetaData(
        @Nullable String posterUrl, 
        @Nullable String title, 
        @Nullable String description, 
        float duration, 
        long syncPointSec, 
        @Nullable String articleUrl, 
        @Nullable String thumbnailUrl, 
        @Nullable String showName, 
        @Nullable String publishTime, 
        @Nullable String providerName, 
        @Nullable String liveLabel, 
        @Nullable String providerId, 
        @Nullable List<String> featuredArtistList, 
        @Nullable List<String> directorList, 
        @Nullable List<String> mainArtistList, 
        @Nullable List<String> labelList, 
        @Nullable List<Cue> cues, 
        @Nullable List<String> videoTypes,
        @Nullable String genre,
        @Nullable Map<String, String> videoSegmentTitlesMap,
        long viewCount) {
        super(
            posterUrl, 
            title, 
            description, 
            duration, 
            syncPointSec, 
            articleUrl, 
            thumbnailUrl, 
            showName, 
            publishTime, 
            providerName, 
            liveLabel, 
            providerId, 
            featuredArtistList, 
            directorList, 
            mainArtistList, 
            labelList, 
            cues, 
            videoTypes,
            genre,
            videoSegmentTitlesMap,
            viewCount);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (getPosterUrl() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getPosterUrl());
        }
        if (getTitle() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getTitle());
        }
        if (getDescription() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getDescription());
        }
        // Primitive fields need no null flag and are written raw, at the positions where the
        // CREATOR reads them.
        dest.writeFloat(getDuration());
        dest.writeLong(getSyncPointSec());
        if (getArticleUrl() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getArticleUrl());
        }
        if (getThumbnailUrl() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getThumbnailUrl());
        }
        if (getShowName() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getShowName());
        }
        if (getPublishTime() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getPublishTime());
        }
        if (getProviderName() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getProviderName());
        }
        if (getLiveLabel() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getLiveLabel());
        }
        if (getProviderId() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getProviderId());
        }
        // writeList encodes a null list on its own, so no marker is written here, and each element
        // is written by value, so every element must be of a type Parcel can write.
        dest.writeList(getFeaturedArtistList());
        dest.writeList(getDirectorList());
        dest.writeList(getMainArtistList());
        dest.writeList(getLabelList());
        dest.writeList(getCues());
        dest.writeList(getVideoTypes());
        if (getGenre() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getGenre());
        }
        // The map and the view count come last, and the CREATOR reads them last, so a new field
        // appended here must also be appended at the end of the read list.
        dest.writeMap(getVideoSegmentTitlesMap());
        dest.writeLong(getViewCount());
    }

    /**
     * Returns 0 because no field holds a file descriptor that the Parcel would need to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
