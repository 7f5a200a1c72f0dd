/*
 * Sends the pixels that mark an ad's start as one batch: opportunity, impression and start URLs
 * are joined in that order, macros expanded, blank entries dropped.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.data.CommonVastData

/**
 * The start of an ad: opportunity, impression and start pixels, in that order.
 */
data class VastAdStartedEvent(
    val opportunityTrackingUrls: List<String>,
    val impressionTrackingUrls: List<String>,
    val startTrackingUrls: List<String>,
    val commonVastData: CommonVastData
) {
    /**
     * Duplicates across the three lists are kept, so a URL found in two lists is passed to the
     * processor twice.
     */
    fun process(vastEventProcessor: VastEventProcessor) {
        vastEventProcessor.fireTrackingUrls(
            commonVastData.expand(opportunityTrackingUrls + impressionTrackingUrls + startTrackingUrls)
        )
    }
}
