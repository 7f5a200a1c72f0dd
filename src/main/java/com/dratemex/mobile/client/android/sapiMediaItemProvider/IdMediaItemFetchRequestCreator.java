/*
 * Builds the network request that fetches one media item by its single id, or decides that no
 * request is needed. createRequest returns null in three cases: there is no item; the item already
 * has a source and an empty live state, in which case it is handed straight to the response
 * listener; or the item has no identifier or id. In every other case the one id goes into a URL
 * from SapiUrlUtils.buildUrl, and that same URL is given both to the SapiMediaItemsFetchRequest
 * and to its MediaItemCallbackListener.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.MediaItemCallbackListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemRequest;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemsFetchRequest;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiOkHttp;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.ScreenDimensionUtils;

import java.util.Collections;

public class IdMediaItemFetchRequestCreator extends MediaItemFetchRequestCreator {

    public IdMediaItemFetchRequestCreator(SapiMediaItem mediaItem, VideoAPITelemetryListener telemetryListener, MediaItemResponseListener responseListener) {
        super(mediaItem, telemetryListener, responseListener);
    }

    @Nullable
    @Override
    public SapiMediaItemRequest createRequest() {
        Log.d("b", "getMediaItemFetchRequest " + this);
        SapiMediaItem sapiMediaItem = this.mediaItem;
        if (sapiMediaItem == null) {
            return null;
        }
        // An item that already has a source is delivered at once as a one-element list, and null
        // tells the caller there is nothing to send. A non-empty live state still forces a fetch,
        // even when a source is present.
        if (sapiMediaItem.getSource() != null && TextUtils.isEmpty(sapiMediaItem.getLiveState())) {
            responseListener.onMediaItemsAvailable(
                    Collections.singletonList(sapiMediaItem));
            return null;
        }

        // If the identifier or its id is missing, null comes back and no listener is called.
        if (sapiMediaItem.getMediaItemIdentifier() == null || sapiMediaItem.getMediaItemIdentifier().getId() == null) {
            return null;
        } else {
            // The audio-only and video branches build the same kind of request from a one-id list.
            // The audio branch passes sapiMediaItem and the video branch passes the mediaItem
            // field, which here are the same object.
            if(sapiMediaItem.isAudioOnly()) {
                String audioUrl = SapiUrlUtils.buildUrl(Collections.singletonList(sapiMediaItem.getMediaItemIdentifier().getId()), sapiMediaItem);
                return new SapiMediaItemsFetchRequest(SapiOkHttp.getSapiService(),
                        audioUrl,
                        new MediaItemCallbackListener(sapiMediaItem, responseListener, telemetryListener, audioUrl),
                        sapiMediaItem.getNetworkHeaders()
                );
            }
            int maxScreenWidth = ScreenDimensionUtils.getMaxScreenWidth();
            String url = SapiUrlUtils.buildUrl(Collections.singletonList(sapiMediaItem.getMediaItemIdentifier().getId()), mediaItem);
            return new SapiMediaItemsFetchRequest(
                    SapiOkHttp.getSapiService(),
                    url,
                    new MediaItemCallbackListener(sapiMediaItem, responseListener, telemetryListener, url),
                    sapiMediaItem.getNetworkHeaders());
        }
    }

}
