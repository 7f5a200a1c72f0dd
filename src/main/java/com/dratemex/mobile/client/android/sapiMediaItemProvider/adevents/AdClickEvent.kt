/*
 * Reports an ad click to two sinks. First it sends a BATS click event carrying the ad's position,
 * then a VAST click event built from the break item's click tracking URLs. Both events take their
 * common data from the same CommonSapiDataBuilderInputs, and the VAST builder receives those
 * inputs unchanged.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdClickBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdClickEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.CommonSapiVastDataBuilder
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events.VastAdClickEvent
import java.util.concurrent.TimeUnit

internal data class AdClickEvent(
    val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs,
    val adPositionMs: Long
) {
    fun process(
        vastEventProcessor: VastEventProcessor,
        batsEventProcessor: BatsEventProcessor
    ) {
        val selectedBreakItem = commonSapiDataBuilderInputs.breakItem
        val commonSapiEventBatsData = commonSapiDataBuilderInputs.build()
        // The position is truncated to whole seconds, so 2,999 ms is sent as 2 and 3,000 ms as 3.
        BatsAdClickEvent(
            commonEventData = commonSapiEventBatsData,
            rendererEventData = AdClickBatsData(
                position = TimeUnit.MILLISECONDS.toSeconds(adPositionMs)
            )
        ).process(
            batsEventProcessor
        )
        // The VAST event is built and sent only after the BATS event's process call has returned.
        CommonSapiVastDataBuilder(
            trackingUrls = selectedBreakItem.clickTrackingUrls,
            commonSapiDataBuilderInputs = commonSapiDataBuilderInputs
        ).build().let {
            VastAdClickEvent(
                eventData = it
            ).process(
                vastEventProcessor = vastEventProcessor
            )
        }
    }
}
