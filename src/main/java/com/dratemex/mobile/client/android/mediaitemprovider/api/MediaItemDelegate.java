package com.dratemex.mobile.client.android.mediaitemprovider.api;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * Fetches media items, recommendations and live pings from a media item provider.
 *
 * @param <M>  the media item type
 * @param <RC> the recommendations config
 * @param <R>  the request handed back
 */
public interface MediaItemDelegate<M extends MediaItem, RC, R extends MediaItemRequest> {
    R getMediaItem(VideoAPITelemetryListener telemetryListener, M mediaItem,
                   MediaItemResponseListener mediaItemResponseListener);

    void getPingInformation(long duration, long sessionUptime, M mediaItem, PingResponseListener pingResponseListener);

    R getRecommendedMediaItems(VideoAPITelemetryListener telemetryListener, M mediaItem,
                               MediaItemResponseListener listener, RC recommendationsConfig);

    boolean isRecommendationSupported();
}
