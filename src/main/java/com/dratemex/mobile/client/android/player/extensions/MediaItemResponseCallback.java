package com.dratemex.mobile.client.android.player.extensions;

/** Handed to {@link MediaItemResponseListener#onLoadError}: the source waiting for a corrected media item. */
public interface MediaItemResponseCallback {
}
