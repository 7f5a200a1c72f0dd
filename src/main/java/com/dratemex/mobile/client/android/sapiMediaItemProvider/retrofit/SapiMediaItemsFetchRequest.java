/*
 * Fetches SAPI media items for one URL through Retrofit. start asks the SapiMediaItemService for a
 * Call built from the request headers and URL, then enqueues it with the response listener. The
 * Call is kept so that cancel can stop it.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit;

import android.util.Log;

import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems.SapiMediaItemResponse;

import java.util.Map;

import retrofit2.Call;

public class SapiMediaItemsFetchRequest extends SapiMediaItemRequest {
    private static final String TAG = "SapiMediaItemsFetchRequest";
    private SapiMediaItemService mSapiMediaItemService;
    private Call<SapiMediaItemResponse> sapiMediaItemResponse;

    public SapiMediaItemsFetchRequest(SapiMediaItemService sapiMediaItemService, String url, CallbackListener listener, Map<String, String> headers) {
        super(url, listener, headers);
        mSapiMediaItemService = sapiMediaItemService;
    }

    @Override
    public void cancel() {
        // Before start has run there is no Call, so cancel does nothing.
        if (sapiMediaItemResponse != null) {
            sapiMediaItemResponse.cancel();
        }
    }

    @Override
    public void start() {
        // networkHeaders is never null here because the superclass replaces a null map with an
        // empty one. Each call to start builds a new Call and overwrites the stored one, so cancel
        // only reaches the most recent.
        Log.d(TAG, "SapiMediaItemFetchRequest " + getUrl() + " networkHeaders: " + networkHeaders);
        sapiMediaItemResponse = mSapiMediaItemService.getMediaItems(networkHeaders, getUrl());
        sapiMediaItemResponse.enqueue(getResponseListener());
    }
}
