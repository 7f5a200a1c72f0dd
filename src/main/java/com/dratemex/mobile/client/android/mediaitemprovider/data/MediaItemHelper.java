/*
 * Static queries over a MediaItem. Cues and title are read through the item's metadata, and fall
 * back to an empty list or null when there is no metadata. setCues swaps in a metadata copy that
 * carries the new cues. Other methods test whether the item has breaks and whether two items match
 * by identifier and source.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.api.AdsDelegate;
import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MediaItemHelper<BreakType extends Break, T extends Source, InputType extends MediaItemIdentifier,
        MediaItemDelegateType extends MediaItemDelegate, MetaDataType extends MetaData, AdsDelegateType extends AdsDelegate> {

    public static boolean isEncrypted(final MediaItem mediaItem) {
        return false;
    }

    @NonNull
    public static List getCues(final MediaItem mediaItem) {
        // Without metadata, a new empty list is returned so callers can iterate without a null
        // check. With metadata, the metadata's own cue list is returned.
        return mediaItem.getMetaData() == null ? new ArrayList<>() : mediaItem.getMetaData().getCues();
    }

    public static boolean hasCues(final MediaItem mediaItem) {
        // This calls the MediaItem's own getCues, not the static getCues above, so the empty-list
        // fallback for missing metadata does not apply here.
        return !mediaItem.getCues().isEmpty();
    }

    public static void setCues(final MediaItem mediaItem, final List cues) {
        // Without metadata the new cues are dropped, because there is nothing to copy them onto.
        if (mediaItem.getMetaData() == null) {
            return;
        }
        // The metadata is replaced by a copy holding the new cues rather than changed in place.
        mediaItem.setMetaData(mediaItem.getMetaData().copyWithCues(cues));
    }

    public static boolean isOffline(final MediaItem mediaItem) {
        return false;
    }

    @Nullable
    public static String getTitle(final MediaItem mediaItem) {
        return mediaItem.getMetaData() == null ? null : mediaItem.getMetaData().getTitle();
    }

    public static void setNoOpId(final MediaItem mediaItem, final String id) {

    }

    public static String getEmptyId(final MediaItem mediaItem) {
        return "";
    }

    public static boolean hasBreaks(final MediaItem mediaItem) {
        return mediaItem.getBreaks() != null && !mediaItem.getBreaks().isEmpty();
    }

    public static boolean isSameMediaItem(final MediaItem first, final MediaItem second) {
        // The identity check comes first, so two nulls count as the same item. A null second gives
        // false. Otherwise identifier and source must both match under Objects.equals, which
        // allows nulls. first may be null only when second is null too, or
        // first.getMediaItemIdentifier throws.
        if (first == second) {
            return true;
        } else if (second == null) {
            return false;
        } else {
            return Objects.equals(first.getMediaItemIdentifier(), second.getMediaItemIdentifier())
                    && Objects.equals(first.getSource(), second.getSource());
        }
    }
}
