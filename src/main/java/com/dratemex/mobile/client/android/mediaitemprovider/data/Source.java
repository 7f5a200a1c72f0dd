package com.dratemex.mobile.client.android.mediaitemprovider.data;

import android.os.Parcelable;

import java.util.List;

/**
 * Where a media item or an ad is streamed from.
 *
 * @param <T> the type of the source's items
 */
public interface Source<T> extends Parcelable {
    String getManifest();

    List<T> getSourceItemList();

    String getContentType();

    String getStreamingUrl();

    /**
     * A copy of this source streaming from the given url.
     */
    Source<T> updateSourceUrl(String streamingUrl);
}
