/*
 * Delivers the related videos of a recommendations answer to a typed response listener and reports
 * the call or its error to an optional telemetry listener.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.RecommendedMediaItemResponse;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;

import java.util.ArrayList;

/**
 * Hands the recommended videos of a video or channel to the listener; an error gives an empty list.
 */
public class RecommendedMediaItemsCallbackListener extends CallbackListener<RecommendedMediaItemResponse> {

    public final SapiMediaItem mediaItem;
    public final VideoAPITelemetryListener telemetryListener;
    public final MediaItemResponseListener<SapiMediaItem> responseListener;

    public RecommendedMediaItemsCallbackListener(SapiMediaItem mediaItem, VideoAPITelemetryListener telemetryListener,
                                                 MediaItemResponseListener<SapiMediaItem> responseListener, String url) {
        super(url);
        this.mediaItem = mediaItem;
        this.telemetryListener = telemetryListener;
        this.responseListener = responseListener;
    }

    @Override
    protected void onSuccess(@NonNull RecommendedMediaItemResponse body, int code, String message) {
        if (telemetryListener != null) {
            // Telemetry gets the answer's instrument string rather than the whole body; a null
            // string is sent as the text "null".
            telemetryListener.onVideoApiCalled(mediaItem, url, latencyMs(), code, message, String.valueOf(body.getInstrumentString()));
        }
        // The related-videos list is passed on as the answer gives it, with no conversion of its
        // items.
        responseListener.onMediaItemsAvailable(body.getRelatedVideosList());
    }

    @Override
    protected void onError(String errorCode, String errorDescription) {
        if (telemetryListener != null) {
            telemetryListener.onVideoApiError(mediaItem, errorCode, errorDescription);
        }
        // Unlike MediaItemCallbackListener, an error delivers a new empty list instead of the
        // requested item, so the listener still hears back after an HTTP or network error.
        responseListener.onMediaItemsAvailable(new ArrayList<>());
    }
}
