package com.dratemex.mobile.client.android.mediaitemprovider.api;

/**
 * A pending media item request.
 */
public abstract class MediaItemRequest {
    public abstract void cancel();
}
