package com.dratemex.mobile.client.android.mediaitemprovider.api;

/**
 * A pending media item request.
 */
public interface MediaItemRequest {
    void cancel();
}
