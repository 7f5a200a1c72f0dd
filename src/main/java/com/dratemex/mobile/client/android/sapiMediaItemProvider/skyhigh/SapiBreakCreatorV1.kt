/*
 * Builds one preroll SapiBreak out of every AdBreak in the map it is given. Every list in the map
 * is flattened into a single run of "ad" items. Each item takes its click URL, id and stream from
 * the break and carries the creator's request id. The break itself starts at offset zero and is
 * marked active.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh

import com.dratemex.mobile.ad.client.model.AdBreak
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreak
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiInteractionConfig
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiSource

class SapiBreakCreatorV1(resolvedAndUnResolvedABreakMap: Map<String, List<AdBreak>>, val mediaItem: MediaItem<*, *, *, *, *, *>?, val adRequestRefId: String) {
    val adBreaks: Map<String, List<AdBreak>> = resolvedAndUnResolvedABreakMap

    fun getSapiBreakWithLogicallyMergedBreakItems(): SapiBreak {
        val sapiBreakBuilder = SapiBreak.builder()

        // Values are flattened in the map's iteration order, so {"a"->[b1,b2], "b"->[b3]} yields
        // items b1, b2, b3; duplicate breaks yield duplicate items.
        val sapiBreakItemList = adBreaks.values
                .flatten()
                .map { adBreak ->
                    SapiBreakItem.builder()
                            .duration(Long.MIN_VALUE)
                            .config(SapiInteractionConfig.builder()
                                .chromeLess(false)
                                .allowSeek(false)
                                .allowSkipOffset(-1F)
                                .clickUrl(adBreak.clickThroughUrl)
                                .build())
                            .customInfo(HashMap<String, Any>())
                            .id(adBreak.firstMediaUrl)
                            .source(SapiSource.builder().streamingUrl(SapiSource.getValidStreamingUrl(adBreak.firstMediaUrl)).build())
                            .type("ad")
                            .build().apply {
                                // Only the first ad of each break is attached; a break with no ads
                                // leaves adV1 null.
                                this.adV1 = adBreak.ads.firstOrNull()
                                // Every item gets the same request id, the one passed to this
                                // creator.
                                this.refId = adRequestRefId
                            }
                }


        // An empty map still produces an active preroll break, just with an empty item list.
        return sapiBreakBuilder.breakItems(sapiBreakItemList).active(true)
                .backToLiveDuration(0F).breakType("preroll")
                .type("preroll").startOffset(0F).startTime(0F)
                .customInfo(HashMap()).build()
    }
}
