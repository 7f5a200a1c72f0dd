/*
 * Fans an ad start out into events in a fixed order: opportunity, one fallback event per entry in
 * the fallback list, ad call, ad delivered, then a single VAST started event. All BATS events
 * share one data object built from the inputs. The VAST event carries the break item's
 * opportunity, impression and start URLs.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdDeliveredBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdOpportunityBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdCallEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdCallFallbackEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdDeliveredEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdOpportunityEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.CommonSapiVastDataBuilder
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events.VastAdStartedEvent

data class AdStartedEvent(
        val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs
) {
    fun process(vastEventProcessor: VastEventProcessor, batsEventProcessor: BatsEventProcessor) {
        val breakItem = commonSapiDataBuilderInputs.breakItem
        val commonSapiBatsData = commonSapiDataBuilderInputs.build()
        val adOpportunityData = AdOpportunityBatsData(breakItem.adInitializationLatencyMs, breakItem.adResolutionLatencyMs)
        BatsAdOpportunityEvent(commonSapiBatsData, adOpportunityData).process(batsEventProcessor)
        // An empty fallback list sends no fallback events.
        for (fallbackObject in commonSapiBatsData.fallbackLoggingObject) {
            BatsAdCallFallbackEvent(commonSapiBatsData, fallbackObject).process(batsEventProcessor)
        }
        BatsAdCallEvent(commonSapiBatsData).process(batsEventProcessor)
        // apl and ucl are read from customInfo as strings. A missing key gives null, while a
        // non-numeric value makes toLong throw NumberFormatException; "30000" gives 30000L.
        val adPeriodLength = if (breakItem.customInfo.get("apl") != null) (breakItem.customInfo.get("apl") as String).toLong() else null
        val userContentLength = if (breakItem.customInfo.get("ucl") != null) (breakItem.customInfo.get("ucl") as String).toLong() else null
        val adDeliveredData = AdDeliveredBatsData(adPeriodLength, userContentLength)
        BatsAdDeliveredEvent(commonSapiBatsData, adDeliveredData).process(batsEventProcessor)
        // The common VAST data gets an empty URL list; the opportunity URLs are passed to the
        // started event separately below.
        val opportunityTackingUrls = listOf<String>()
        val commonVastData = CommonSapiVastDataBuilder(opportunityTackingUrls, commonSapiDataBuilderInputs).build()
        val impressionTrackingUrls = breakItem.impressionTrackingUrls
        val startTrackingUrls = breakItem.startTrackingUrls
        val opportunityTrackingUrls = breakItem.opportunityTrackingUrls
        // The arguments are opportunity, impression and start URLs, then the common data.
        VastAdStartedEvent(opportunityTrackingUrls, impressionTrackingUrls, startTrackingUrls, commonVastData).process(vastEventProcessor)
    }
}
