/*
 * Sends an item that names several videos to UuidMediaItemFetchRequestCreator. That creator builds
 * one request for all the item's uuids, and returns its result unchanged.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemRequest;

/**
 * Several videos asked for by their ids in one request.
 */
public class UuidMediaItemRequestBuilder extends SapiMediaItemRequestBuilder {

    public UuidMediaItemRequestBuilder(SapiMediaItem mediaItem, VideoAPITelemetryListener telemetryListener,
                                       MediaItemResponseListener responseListener) {
        super(mediaItem, telemetryListener, responseListener);
    }

    @Override
    public SapiMediaItemRequest createRequest() {
        // With three uuids, the creator builds one URL from all three. With a null or empty list,
        // it returns SapiUrlUtils.createFetchRequest instead.
        return new UuidMediaItemFetchRequestCreator(mediaItem, telemetryListener, responseListener).createRequest();
    }
}
