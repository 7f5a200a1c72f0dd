/*
 * Builds a playable preroll SapiBreak from the pods the ad server resolved for one request. Each
 * kept item carries that request's refId and its pod's first ad.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh

import com.dratemex.mobile.ad.client.model.Pod
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreak
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiInteractionConfig
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiSource

/**
 * Turns the resolved pods of an ad request into one preroll break, one break item per pod, each
 * carrying its first ad.
 */
class SapiBreakCreator(
    val adBreaks: Map<String, List<Pod>>,
    val mediaItem: MediaItem<*, *, *, *, *, *>?,
    val adRequestRefId: String
) {
    fun getSapiBreakWithLogicallyMergedBreakItems(): SapiBreak {
        // Pods from all breaks are merged regardless of their map key, in the map's iteration
        // order, and pods with no first media URL are dropped. For example, {pre: [p1, p2], mid:
        // [p3]} where p2 has no media URL gives items p1 and p3 in one preroll break.
        val sapiBreakItemList = adBreaks.values
            .flatten()
            .filter { it.getFirstMediaUrl() != null }
            .map { pod ->
                SapiBreakItem.builder()
                    .duration(pod.ads.firstOrNull()?.duration ?: 0F)
                    .config(
                        SapiInteractionConfig.builder()
                            .chromeLess(false)
                            .allowSeek(false)
                            .allowSkipOffset(pod.getSkipOffset())
                            .clickUrl(pod.getClickThroughUrl())
                            .build()
                    )
                    .customInfo(HashMap())
                    .id(pod.getFirstMediaUrl())
                    .source(SapiSource.builder().streamingUrl(SapiSource.getValidStreamingUrl(pod.getFirstMediaUrl())).build())
                    .type("ad")
                    .build().apply {
                        // A pod without ads gets duration 0 and a null ad, and the first media URL
                        // also serves as the item's id.
                        this.ad = pod.ads.firstOrNull()
                        this.refId = adRequestRefId
                    }
            }
        // The break is active and starts at offset and time 0. It may hold no items, which
        // SkyhighAdsDelegate reports as no ads.
        return SapiBreak.builder().breakItems(sapiBreakItemList).active(true)
            .backToLiveDuration(0F).breakType("preroll")
            .type("preroll").startOffset(0F).startTime(0F)
            .customInfo(HashMap()).build()
    }
}
