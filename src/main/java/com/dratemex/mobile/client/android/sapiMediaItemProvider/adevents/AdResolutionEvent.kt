/*
 * Turns an ad-resolver failure into one BATS resolver-error event. It takes the break item and the
 * shared BATS data from the inputs, adds the error code, the error text and the item's latency
 * timings, and hands the event to the given processor.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdResolutionBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdResolverErrorEvent

data class AdResolutionEvent(val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs, val adResolverErrorCode: Int, val adResolverErrorString: String) {
    fun process(batsEventProcessor: BatsEventProcessor) {
        val breakItem = commonSapiDataBuilderInputs.breakItem
        val commonSapiBatsData = commonSapiDataBuilderInputs.build()
        // The latencies are read from the break item when process runs; this event does not store
        // them.
        val adResolutionBatsData = AdResolutionBatsData(
                adResolverErrorCode,
                adResolverErrorString,
                breakItem.adResolutionLatencyMs,
                breakItem.networkLatencyMs,
                breakItem.responseParseTimeMs
        )
        BatsAdResolverErrorEvent(
                commonSapiBatsData,
                adResolutionBatsData).process(batsEventProcessor)
    }
}
