/*
 * Bridges the Skyhigh ad resolver's result callback to a HelperAvailableListener. It passes the
 * request's refId through so the listener can match each answer to its request.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh

import com.dratemex.mobile.ad.client.model.ErrorInfo
import com.dratemex.mobile.ad.client.model.Pod
import com.dratemex.mobile.ad.client.resolver.AdResolutionStats
import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

/**
 * Hands the ad breaks Skyhigh resolved (breaks API model) to the ads delegate as a break creator.
 */
class AdapterForSkyhighAndSkyhighAdsDelegate(
    private val helperAvailableListener: HelperAvailableListener,
    val mediaItem: MediaItem<*, *, *, *, *, *>?
) : AdResolver.Listener {

    override fun onAdBreaksAvailable(
        refId: String,
        adBreaks: Map<String, List<Pod>>,
        errorInfo: ErrorInfo,
        adResolutionStats: AdResolutionStats
    ) {
        // An error result sends only the error and stats; otherwise all resolved breaks are handed
        // over with the media item inside a SapiBreakCreator.
        if (errorInfo.hasError()) {
            helperAvailableListener.onErrorInfo(refId, errorInfo, adResolutionStats)
        } else {
            helperAvailableListener.onHelperAvailable(refId, SapiBreakCreator(adBreaks, mediaItem, refId), adResolutionStats)
        }
    }
}
