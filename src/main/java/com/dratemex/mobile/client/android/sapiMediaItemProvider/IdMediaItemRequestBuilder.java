/*
 * Picks the id-based fetch path. createRequest builds a new IdMediaItemFetchRequestCreator from
 * the three inherited fields and returns that creator's result unchanged, which may be null.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemRequest;

/**
 * A video asked for by its id: the request creator fetches (or reuses) its metadata.
 */
public class IdMediaItemRequestBuilder extends SapiMediaItemRequestBuilder {

    public IdMediaItemRequestBuilder(SapiMediaItem mediaItem, VideoAPITelemetryListener telemetryListener,
                                     MediaItemResponseListener responseListener) {
        super(mediaItem, telemetryListener, responseListener);
    }

    @Override
    public SapiMediaItemRequest createRequest() {
        // A new creator is made on every call, so nothing carries over from an earlier call, and
        // it always gets the item and listeners fixed at construction.
        return new IdMediaItemFetchRequestCreator(mediaItem, telemetryListener, responseListener).createRequest();
    }
}
