/*
 * Builds a fetch request from the item's uuid list, so that several ids go into a single URL from
 * SapiUrlUtils.buildUrl. When that list is null or empty, it falls back to
 * SapiUrlUtils.createFetchRequest with the same item and listeners.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.MediaItemCallbackListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemRequest;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiMediaItemsFetchRequest;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit.SapiOkHttp;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.utils.ScreenDimensionUtils;

import java.util.List;

public class UuidMediaItemFetchRequestCreator extends MediaItemFetchRequestCreator {

    public UuidMediaItemFetchRequestCreator(SapiMediaItem mediaItem, VideoAPITelemetryListener telemetryListener, MediaItemResponseListener responseListener) {
        super(mediaItem, telemetryListener, responseListener);
    }

    @Override
    public SapiMediaItemRequest createRequest() {
        SapiMediaItem sapiMediaItem = this.mediaItem;
        // Unlike the id-based creator, this does not check getMediaItemIdentifier() for null, so
        // an item without an identifier throws here.
        List<String> videoIds = sapiMediaItem.getMediaItemIdentifier().getUuidList();
        int maxScreenWidth = ScreenDimensionUtils.getMaxScreenWidth();
        //create request if videoIds found
        if (videoIds != null && !videoIds.isEmpty()) {
            String url = SapiUrlUtils.buildUrl(videoIds,mediaItem);
            return new SapiMediaItemsFetchRequest(
                    SapiOkHttp.getSapiService(),
                    url,
                    new MediaItemCallbackListener(sapiMediaItem, responseListener, telemetryListener, url),
                    sapiMediaItem.getNetworkHeaders());
        } else {
            // Whatever createFetchRequest returns, including null, is returned unchanged.
            return SapiUrlUtils.createFetchRequest(sapiMediaItem, telemetryListener, responseListener);
        }
    }
}
