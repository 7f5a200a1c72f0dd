/*
 * Holds a media item and its two listeners for subclasses. Each subclass picks a fetch request
 * creator and hands these three fields to it. The creator's request, or null, goes straight back
 * to the caller.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemRequest;

/**
 * Makes the metadata request that fits how a media item is identified.
 */
public abstract class SapiMediaItemRequestBuilder {

    public final SapiMediaItem mediaItem;
    public final VideoAPITelemetryListener telemetryListener;
    public final MediaItemResponseListener responseListener;

    /**
     * No argument is checked here. On the uuid path, a null item or identifier only fails later,
     * when createRequest runs.
     */
    public SapiMediaItemRequestBuilder(SapiMediaItem mediaItem, VideoAPITelemetryListener telemetryListener,
                                       MediaItemResponseListener responseListener) {
        this.mediaItem = mediaItem;
        this.telemetryListener = telemetryListener;
        this.responseListener = responseListener;
    }

    /**
     * Nullable because the creators that subclasses delegate to may return null, and subclasses
     * pass that result through unchanged.
     */
    @Nullable
    public abstract SapiMediaItemRequest createRequest();
}
