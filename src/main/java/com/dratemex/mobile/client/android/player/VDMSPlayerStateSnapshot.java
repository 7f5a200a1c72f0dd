/*
 * Wraps a VDMSPlayerState so it can pass through a Parcel, and delegates id, media items and
 * current item lookups to it. Writing stores only the wrapped state as a nested parcelable. The
 * Parcel constructor reads it back with that class's loader, so both sides must stay in step on
 * this single field.
 */
package com.dratemex.mobile.client.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

import java.util.List;

public class VDMSPlayerStateSnapshot implements Parcelable {
    public VDMSPlayerState state;

    /**
     * Starts a snapshot at the beginning of the list through the builder's create helper.
     */
    public VDMSPlayerStateSnapshot(final List<MediaItem> mediaItems) {
        this(VDMSPlayerState.builder().create(mediaItems));
    }

    public VDMSPlayerStateSnapshot(@NonNull final VDMSPlayerState state) {
        this.state = state;
    }

    public String getId() {
        return state.getId();
    }

    public List<MediaItem> getMediaItems() {
        return state.getMediaItems();
    }

    public MediaItem getCurrentMediaItem() {
        return state.getCurrentMediaItem();
    }

    public VDMSPlayerState getVDMSPlayerState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(state, flags);
    }

    public static final Creator<VDMSPlayerStateSnapshot> CREATOR
            = new Creator<VDMSPlayerStateSnapshot>() {
        @Override
        public VDMSPlayerStateSnapshot createFromParcel(final Parcel source) {
            return new VDMSPlayerStateSnapshot(source);
        }

        @Override
        public VDMSPlayerStateSnapshot[] newArray(final int size) {
            return new VDMSPlayerStateSnapshot[size];
        }
    };

    public VDMSPlayerStateSnapshot(final Parcel in) {
        // Uses VDMSPlayerState's class loader so the generated implementation class can be found
        // when reading back.
        state = in.readParcelable(VDMSPlayerState.class.getClassLoader());
    }
}
