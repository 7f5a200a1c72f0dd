/*
 * Callback through which a media item request hands back its result, as a list of items of the
 * listener's type M.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.api;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

import java.util.List;

/**
 * Receives the media items a request produced.
 */
public interface MediaItemResponseListener<M extends MediaItem> {
    void onMediaItemsAvailable(@NonNull List<M> mediaItems);
}
