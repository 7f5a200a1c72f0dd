/*
 * Reports an ad playback failure as a fixed sequence of events. In order, it sends a BATS ad
 * opportunity event with the break item's initialization and resolution latencies, one fallback
 * event per entry in fallbackLoggingObject, a BATS ad call event and a BATS ad error event. Last
 * comes a VAST error event. All BATS events share a single built common data object.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdErrorBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdOpportunityBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdCallEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdCallFallbackEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdErrorEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdOpportunityEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.CommonSapiVastDataBuilder
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events.VastAdErrorEvent

internal data class AdErrorEvent(
    val playerErrorCode: String,
    val playerErrorString: String,
    val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs
) {
    fun process(
        vastEventProcessor: VastEventProcessor,
        batsEventProcessor: BatsEventProcessor
    ) {
        val commonSapiEventBatsData = commonSapiDataBuilderInputs.build()
        val selectedBreakItem = commonSapiDataBuilderInputs.breakItem
        BatsAdOpportunityEvent(
            commonEventData = commonSapiEventBatsData,
            rendererEventData = AdOpportunityBatsData(
                adInitializationLatency = selectedBreakItem.adInitializationLatencyMs,
                adResolutionlatency = selectedBreakItem.adResolutionLatencyMs
            )
        ).process(
            batsEventProcessor
        )
        // An empty fallbackLoggingObject sends no fallback events. Otherwise each entry becomes
        // its own event, with the same common data.
        commonSapiEventBatsData.fallbackLoggingObject.forEach {
            BatsAdCallFallbackEvent(
                commonEventData = commonSapiEventBatsData,
                rendererEventData = it
            ).process(
                batsEventProcessor
            )
        }
        BatsAdCallEvent(
            commonEventData = commonSapiEventBatsData
        ).process(
            batsEventProcessor
        )
        // The player's code and text pass through as given. videoPlayErrorCode is taken from
        // MEDIA_PLAYBACK_ERROR_CODE whatever the player code is.
        BatsAdErrorEvent(
            commonEventData = commonSapiEventBatsData,
            rendererEventData = AdErrorBatsData(
                errorCode = playerErrorCode,
                errorText = playerErrorString,
                videoPlayErrorCode = MEDIA_PLAYBACK_ERROR_CODE
            )
        ).process(
            batsEventProcessor
        )
        // The common VAST data is built with an empty tracking list. The opportunity and error
        // URLs go straight to VastAdErrorEvent, together with the player's error code.
        CommonSapiVastDataBuilder(
            trackingUrls = listOf(),
            commonSapiDataBuilderInputs = commonSapiDataBuilderInputs
        ).build().let {
            VastAdErrorEvent(
                opportunityTrackingUrls = selectedBreakItem.opportunityTrackingUrls,
                errorUrls = selectedBreakItem.errorTrackingUrls,
                errorCode = playerErrorCode,
                eventData = it
            ).process(
                vastEventProcessor
            )
        }
    }

    companion object {
        var TAG = "AdErrorEvent"
            private set
        /**
         * This error code is placed in each BATS ad error event sent here. The private setter lets
         * only this class reassign it.
         */
        var MEDIA_PLAYBACK_ERROR_CODE = "114"
            private set
    }
}
