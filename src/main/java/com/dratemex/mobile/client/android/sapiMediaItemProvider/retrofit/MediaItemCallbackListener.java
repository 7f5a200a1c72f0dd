/*
 * Delivers the media items of a metadata answer to the response listener and reports the call or
 * its error to an optional telemetry listener. The items are built from the requested item's
 * settings through toMediaItems, which subclasses override to post-process the list.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems.SapiMediaItemResponse;

import java.util.Collections;
import java.util.List;

/**
 * Turns the metadata answer for a requested video into media items for the response listener, and
 * reports the call (or its error) to the telemetry listener. On an error the requested item is
 * handed back with the error as its status.
 */
public class MediaItemCallbackListener extends CallbackListener<SapiMediaItemResponse> {

    public final SapiMediaItem mediaItem;
    public final MediaItemResponseListener responseListener;
    public final VideoAPITelemetryListener telemetryListener;

    public MediaItemCallbackListener(SapiMediaItem mediaItem, MediaItemResponseListener responseListener,
                                     VideoAPITelemetryListener telemetryListener, String url) {
        super(url);
        this.mediaItem = mediaItem;
        this.responseListener = responseListener;
        this.telemetryListener = telemetryListener;
    }

    @Override
    protected void onSuccess(@NonNull SapiMediaItemResponse body, int code, String message) {
        // Items are built before the telemetry call and delivered after it, so the reported
        // latency includes the conversion time.
        List<SapiMediaItem> items = toMediaItems(body);
        if (telemetryListener != null) {
            telemetryListener.onVideoApiCalled(mediaItem, url, latencyMs(), code, message, body.toString());
        }
        // Unlike the telemetry listener, the response listener is called without a null check, so
        // a listener has to be supplied.
        responseListener.onMediaItemsAvailable(items);
    }

    protected List<SapiMediaItem> toMediaItems(@NonNull SapiMediaItemResponse body) {
        return body.toSapiMediaItems(mediaItem);
    }

    @Override
    protected void onError(String errorCode, String errorDescription) {
        if (telemetryListener != null) {
            telemetryListener.onVideoApiError(mediaItem, errorCode, errorDescription);
        }
        // The requested item itself is changed: its status becomes the error code and description,
        // such as "500" or "-1", and that same object is delivered as the only list entry.
        mediaItem.setStatusCode(errorCode);
        mediaItem.setStatusMessage(errorDescription);
        responseListener.onMediaItemsAvailable(Collections.singletonList(mediaItem));
    }
}
