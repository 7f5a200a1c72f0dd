package com.dratemex.mobile.client.android.mediaitemprovider.api;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * Requests the ad breaks of a media item.
 */
public interface AdsDelegate<M extends MediaItem> {
    void setAdBreakEventListener(AdBreakEventListener adBreakEventListener);

    void updatePlayerInfo(boolean autoPlay, boolean muted);

    void getAdBreak(M mediaItem, AdBreakResponseListener adBreakResponseListener);

    /**
     * Cancels the pending ad request.
     */
    void cancel();
}
