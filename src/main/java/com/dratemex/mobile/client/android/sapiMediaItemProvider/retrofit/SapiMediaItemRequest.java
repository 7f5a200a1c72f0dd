package com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates a request to get media items from SAPI for a url, reporting the result to its callback listener.
 */
public abstract class SapiMediaItemRequest extends MediaItemRequest {
    private CallbackListener mResponseListener;
    private String mUrl;
    @Nullable
    public final Map<String, String> networkHeaders;

    public SapiMediaItemRequest(String url, CallbackListener listener, Map<String, String> headers) {
        this.mUrl = url;
        this.mResponseListener = listener;
        // A null headers argument becomes an empty map, so networkHeaders is never null after
        // construction.
        this.networkHeaders = headers == null ? new HashMap<String, String>() : headers;
    }

    public abstract void start();

    /**
     * This listener is enqueued as the Retrofit callback and receives the response or the failure.
     */
    public CallbackListener getResponseListener() {
        return mResponseListener;
    }

    public String getUrl() {
        return mUrl;
    }
}
