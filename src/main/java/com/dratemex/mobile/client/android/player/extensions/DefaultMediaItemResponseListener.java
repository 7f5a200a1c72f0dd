package com.dratemex.mobile.client.android.player.extensions;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

import java.lang.ref.WeakReference;

/** The player's listener until the app sets one: load results are dropped. */
public class DefaultMediaItemResponseListener implements MediaItemResponseListener {
    @Override
    public void onLoadSuccess(MediaItem mediaItem) {
    }

    @Override
    public void onLoadError(MediaItem mediaItem, WeakReference<MediaItemResponseCallback> responseCallback) {
    }
}
