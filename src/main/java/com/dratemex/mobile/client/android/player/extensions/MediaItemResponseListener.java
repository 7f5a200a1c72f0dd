package com.dratemex.mobile.client.android.player.extensions;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

import java.lang.ref.WeakReference;

/** Told whether the player could load (resolve) a media item it was given. */
public interface MediaItemResponseListener {
    void onLoadSuccess(MediaItem mediaItem);

    /**
     * @param responseCallback takes a corrected media item to retry with; a weak reference, so a
     *                         listener that keeps it does not keep the player's source alive.
     */
    void onLoadError(MediaItem mediaItem, WeakReference<MediaItemResponseCallback> responseCallback);
}
