/*
 * Sits between a fetch and the real listener. For every SapiMediaItem in a delivered list that is
 * not equal to the original item, it copies seven fields from the original onto it in place. It
 * then forwards the same list object to the wrapped listener.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;

import java.util.List;
import java.util.Objects;

/**
 * This {@link MediaItemResponseListener} wraps around another instance and makes sure that fields
 * which should not change, are carried over from an initial {@link SapiMediaItem} to any future
 * set of copies.
 */
public class PropertyCopyingResponseListener implements MediaItemResponseListener {
    public final SapiMediaItemDelegate delegate;
    public final SapiMediaItem mediaItem;
    public final MediaItemResponseListener listener;

    public PropertyCopyingResponseListener(SapiMediaItemDelegate delegate, SapiMediaItem mediaItem,
                                           MediaItemResponseListener responseListener) {
        this.delegate = delegate;
        this.mediaItem = mediaItem;
        this.listener = responseListener;
    }

    @Override
    public void onMediaItemsAvailable(@NonNull List mediaItems) {
        // Entries that are not SapiMediaItem are left untouched but are still forwarded.
        for (Object obj: mediaItems) {
            if (obj instanceof SapiMediaItem) {
                SapiMediaItem item = (SapiMediaItem) obj;
                // This throws as soon as the first SapiMediaItem entry is met and the delegate is
                // null, so the wrapped listener is then never called.
                Objects.requireNonNull(delegate);
                // An item equal to the original is skipped. Because the items are changed in
                // place, the forwarded list carries the copied values.
                if (mediaItem != null && item != null && !mediaItem.equals(item)) {
                    item.setLocation(mediaItem.getLocation());
                    item.setExperienceName(mediaItem.getExperienceName());
                    item.setExperienceType(mediaItem.getExperienceType());
                    item.setVertical(mediaItem.isVertical());
                    item.setMimeType(mediaItem.getMimeType());
                    item.setAspectRatio(mediaItem.getAspectRatio());
                    item.setCustomInfo(mediaItem.getCustomInfo());
                }
            }
        }
        // The list is forwarded even when it is empty or holds no SapiMediaItem.
        this.listener.onMediaItemsAvailable(mediaItems);
    }
}
