/*
 * Sends a recommendations request through the Retrofit service, with the answer going to the
 * listener given to the constructor; the stored call lets cancel stop it.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.RecommendedMediaItemResponse;

import java.util.Map;

import retrofit2.Call;

/**
 * Asks the metadata service for the recommended videos at the URL.
 */
public class RecommendedMediaItemsFetchRequest extends SapiMediaItemRequest {

    private final SapiMediaItemService service;
    private Call<RecommendedMediaItemResponse> call;

    public RecommendedMediaItemsFetchRequest(SapiMediaItemService service, String url, CallbackListener listener,
                                             Map<String, String> headers) {
        super(url, listener, headers);
        this.service = service;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void start() {
        // Each start makes a new call with the request's headers and URL and replaces the stored
        // call, so cancel reaches only the latest call; cancel before start does nothing.
        call = service.getRecommendedMediaItems(networkHeaders, getUrl());
        call.enqueue(getResponseListener());
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
