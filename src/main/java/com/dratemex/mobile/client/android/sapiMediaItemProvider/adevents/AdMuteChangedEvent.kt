/*
 * Sends a VAST-only event when an ad's mute state changes. Unlike the click, completed and error
 * events, it sends no BATS event.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.CommonSapiVastDataBuilder
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events.VastAdMuteChangedEvent

/**
 * AdMuteChangedEvent covers both the ad mute and the ad unmute events.
 *
 * @property isMuted Denotes whether the ad was muted or not
 */
internal data class AdMuteChangedEvent(
    val isMuted: Boolean,
    val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs
) {
    fun process(
        vastEventProcessor: VastEventProcessor
    ) {
        val selectedBreakItem = commonSapiDataBuilderInputs.breakItem
        // The if expression yields either the mute or the unmute URL list, and that list feeds the
        // common VAST data builder. Both states use the same event type and differ by the URLs it
        // carries.
        if (isMuted) {
            selectedBreakItem.muteTrackingUrls
        } else {
            selectedBreakItem.unmuteTrackingUrls
        }.let {
            CommonSapiVastDataBuilder(
                trackingUrls = it,
                commonSapiDataBuilderInputs = commonSapiDataBuilderInputs
            ).build()
        }.let {
            VastAdMuteChangedEvent(
                eventData = it
            ).process(vastEventProcessor)
        }
    }
}
