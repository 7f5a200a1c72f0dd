/*
 * Turns an ad resolver's result callback into a call on the helper listener. A result whose error
 * info reports an error goes to onErrorInfo with its stats, and no creator is built. Otherwise the
 * breaks, media item and request id are wrapped in a SapiBreakCreatorV1, which is kept here and
 * passed on with the stats.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh

import com.dratemex.mobile.ad.client.model.AdBreak
import com.dratemex.mobile.ad.client.model.ErrorInfo
import com.dratemex.mobile.ad.client.resolver.AdResolutionStats
import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

class AdapterForSkyhighAndSkyhighAdsDelegateV1(
        private val helperAvailableListener: HelperAvailableListener,
        val mediaItem: MediaItem<*, *, *, *, *, *>?
) : AdResolver.Listener {

    /**
     * Assigned only on a successful callback, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sapiBreakCreator: SapiBreakCreatorV1

    override fun onAdBreaksAvailableV1(refId: String, adBreaks: Map<String, List<AdBreak>>, errorInfo: ErrorInfo, adResolutionStats: AdResolutionStats) {
        when {
            errorInfo.hasError() -> {
                helperAvailableListener.onErrorInfo(refId, errorInfo, adResolutionStats)
            }
            else ->{
                // Each successful callback replaces the creator, so this field holds the one from
                // the latest result.
                sapiBreakCreator = SapiBreakCreatorV1(adBreaks, mediaItem, refId)
                helperAvailableListener.onHelperAvailableV1(refId, sapiBreakCreator, adResolutionStats)
            }
        }
    }
}
