/*
 * Turns a SapiMediaItem into a started network request. getMediaItem wraps the caller's listener
 * in a PropertyCopyingResponseListener, picks a request builder from what the item's identifier
 * holds, then creates and starts that builder's request. getRecommendedMediaItems always uses
 * RecommendedMediaItemsRequester, with start and count taken from the recommendations config. Ping
 * calls are answered at once with null, and recommendation support is reported as true.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemDelegate;
import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.PingResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiRecommendationsConfig;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemRequest;

public class SapiMediaItemDelegate implements MediaItemDelegate<SapiMediaItem, SapiRecommendationsConfig, SapiMediaItemRequest> {

    @Override
    public SapiMediaItemRequest getMediaItem(VideoAPITelemetryListener telemetryListener,
                                             SapiMediaItem sapiMediaItem,
                                             MediaItemResponseListener mediaItemResponseListener) {
        PropertyCopyingResponseListener listener = new PropertyCopyingResponseListener(this, sapiMediaItem, mediaItemResponseListener);
        SapiMediaItemRequestBuilder builder = getSapiMediaItemRequestBuilder(sapiMediaItem, telemetryListener, listener);
        // A null builder, which happens when the item has no identifier, gives a null return and
        // no request is started.
        SapiMediaItemRequest request = builder != null ? builder.createRequest() : null;
        if (request != null) {
            request.start();
        }
        return request;
    }

    @Override
    public void getPingInformation(long duration, long sessionUptime, SapiMediaItem item, PingResponseListener pingResponseListener) {
        if (pingResponseListener != null) {
            // Replies synchronously with null and makes no network call; without a listener
            // nothing happens.
            pingResponseListener.onPing(null);
        }
    }

    @Override
    public SapiMediaItemRequest getRecommendedMediaItems(VideoAPITelemetryListener telemetryListener,
                                                         SapiMediaItem mediaItem,
                                                         MediaItemResponseListener listener,
                                                         SapiRecommendationsConfig sapiRecommendationsConfig) {
        PropertyCopyingResponseListener responseListener = new PropertyCopyingResponseListener(this, mediaItem, listener);
        // For example, start 0 and count 10 in the config put start=0&count=10 into the
        // recommendations URL.
        int requestStart = sapiRecommendationsConfig.getStart();
        int requestCount = sapiRecommendationsConfig.getCount();
        SapiMediaItemRequest request = new RecommendedMediaItemsRequester(mediaItem, telemetryListener,
                responseListener, requestStart, requestCount).createRequest();
        // Returned already started, unlike the request from createRequest alone.
        request.start();
        return request;
    }

    @Override
    public boolean isRecommendationSupported() {
        return true;
    }


    /**
     * Chooses by precedence: a non-null UUID list wins, then a channel id or channel name, else
     * the id-based builder; returns null when the identifier is null. Only null is checked, so an
     * empty UUID list still selects UuidMediaItemRequestBuilder.
     */
    public static SapiMediaItemRequestBuilder getSapiMediaItemRequestBuilder(SapiMediaItem sapiMediaItem,
                                                                             VideoAPITelemetryListener telemetryListener,
                                                                             MediaItemResponseListener responseListener){
        SapiMediaItemRequestBuilder builder = null;
        if (sapiMediaItem.getMediaItemIdentifier() != null) {
                if (sapiMediaItem.getMediaItemIdentifier().getUuidList() != null) {
                    builder = new UuidMediaItemRequestBuilder(sapiMediaItem, telemetryListener, responseListener);
                } else if (sapiMediaItem.getMediaItemIdentifier().getChannelId() != null
                        || sapiMediaItem.getMediaItemIdentifier().getChannelName() != null) {
                    // Channel requests go through the recommendations requester with the default
                    // window of start 0 and count 20, and the recommended items are then fetched
                    // by UUID.
                    builder = new RecommendedMediaItemsRequester(sapiMediaItem, telemetryListener, responseListener);
                } else {
                    builder = new IdMediaItemRequestBuilder(sapiMediaItem, telemetryListener, responseListener);
                }
            }
        return builder;
    }
}
