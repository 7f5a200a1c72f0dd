/*
 * Extends the media-item callback for videos fetched from a list of recommendations. After the
 * usual conversion, each video keeps the tracking data of the recommendation with its id.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.retrofit;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.mediaitemprovider.api.MediaItemResponseListener;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem;
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems.SapiMediaItemResponse;

import java.util.List;

/**
 * The metadata answer for recommended videos: each answered video keeps the recommendation
 * instrumentation (identifier instrumentation and playlist instrumentation) of its recommendation.
 */
public class MediaItemCallbackListenerWithRecommendationInstrumentation extends MediaItemCallbackListener {

    public final List<SapiMediaItem> recommendedItems;

    /**
     * Takes the telemetry listener before the response listener, the reverse of the superclass
     * constructor, and passes them on in the superclass order.
     */
    public MediaItemCallbackListenerWithRecommendationInstrumentation(SapiMediaItem mediaItem,
                                                                      VideoAPITelemetryListener telemetryListener,
                                                                      MediaItemResponseListener responseListener,
                                                                      String url,
                                                                      List<SapiMediaItem> recommendedItems) {
        super(mediaItem, responseListener, telemetryListener, url);
        this.recommendedItems = recommendedItems;
    }

    @Override
    protected List<SapiMediaItem> toMediaItems(@NonNull SapiMediaItemResponse body) {
        List<SapiMediaItem> items = super.toMediaItems(body);
        for (SapiMediaItem item : items) {
            // Every answered item is compared with every recommended item; if several
            // recommendations share its id, the last matching one in the list decides.
            for (SapiMediaItem recommended : recommendedItems) {
                // Recommendations without an identifier or id never match. With answer ids [a, b]
                // and recommended ids [b], only b is changed, and a is delivered as converted.
                if (recommended.getMediaItemIdentifier() != null && item.getMediaItemIdentifier() != null
                        && recommended.getMediaItemIdentifier().getId() != null
                        && recommended.getMediaItemIdentifier().getId().equals(item.getMediaItemIdentifier().getId())) {
                    // The identifier is rebuilt from the item's own, so only its instrumentation
                    // is replaced.
                    item.setMediaItemIdentifier(item.getMediaItemIdentifier().toBuilder()
                            .mediaItemInstrumentation(recommended.getMediaItemIdentifier().getMediaItemInstrumentation())
                            .build());
                    item.setPlaylistInstrumentation(recommended.getPlaylistInstrumentation());
                }
            }
        }
        return items;
    }
}
