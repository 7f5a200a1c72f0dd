/*
 * Abstract base for objects that turn one SapiMediaItem into a fetch request. It holds the item
 * and the two listeners as public final fields, which each subclass reads in createRequest.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemRequest;

public abstract class MediaItemFetchRequestCreator {

    public final SapiMediaItem mediaItem;
    public final VideoAPITelemetryListener telemetryListener;
    public final MediaItemResponseListener responseListener;

    public MediaItemFetchRequestCreator(@NonNull SapiMediaItem mediaItem, VideoAPITelemetryListener telemetryListener, MediaItemResponseListener responseListener) {
        this.mediaItem = mediaItem;
        this.telemetryListener = telemetryListener;
        this.responseListener = responseListener;
    }

    /**
     * Null means no network request is to be made, and a subclass may already have delivered the
     * item to responseListener in that case.
     */
    @Nullable
    public abstract SapiMediaItemRequest createRequest();
}
