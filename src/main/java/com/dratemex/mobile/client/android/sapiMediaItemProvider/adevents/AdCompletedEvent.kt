/*
 * Reports that an ad finished. It sends a BATS completed event first, then a VAST completed event
 * built from the break item's completed tracking URLs. Both events read the same break item and
 * common inputs.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItemAdHelper
import com.dratemex.mobile.client.android.mediaitemprovider.data.Quartile
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdCompletedBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdCompletedEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.CommonSapiVastDataBuilder
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events.VastAdCompletedEvent
import java.util.concurrent.TimeUnit

internal data class AdCompletedEvent(
    val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs
) {
    fun process(
        vastEventProcessor: VastEventProcessor,
        batsEventProcessor: BatsEventProcessor
    ) {
        val selectedBreakItem = commonSapiDataBuilderInputs.breakItem
        val commonSapiEventBatsData = commonSapiDataBuilderInputs.build(

        )
        // The position is the break item's duration converted to Long. playedDuration is the
        // duration in milliseconds minus the quartile duration for the highest quartile reached,
        // truncated to seconds. If getDurationMillis gives 30,000 and calculateQuartileDuration
        // returns 7,500, the result is 22,500 ms, which is sent as 22.
        BatsAdCompletedEvent(
            commonEventData = commonSapiEventBatsData,
            rendererEventData = AdCompletedBatsData(
                position = selectedBreakItem.duration.toLong(),
                playedDuration = TimeUnit.MILLISECONDS.toSeconds(
                    BreakItemAdHelper.getDurationMillis(selectedBreakItem) -
                        Quartile.calculateQuartileDuration(
                            BreakItemAdHelper.getHighestQuartile(selectedBreakItem),
                            BreakItemAdHelper.getDurationMillis(selectedBreakItem)
                        )
                )
            )
        ).process(
            batsEventProcessor
        )
        // The VAST completed event goes out after the BATS event's process call returns, using the
        // same inputs.
        CommonSapiVastDataBuilder(
            trackingUrls = selectedBreakItem.completedTrackingUrls,
            commonSapiDataBuilderInputs = commonSapiDataBuilderInputs
        ).build().let {
            VastAdCompletedEvent(
                eventData = it
            ).process(vastEventProcessor)
        }
    }
}
