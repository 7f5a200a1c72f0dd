/*
 * Passes the tracking URLs of a mute change, with macros expanded and blanks removed, to the
 * processor in one call.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.data.CommonVastData

/**
 * Fires the tracking URLs of this ad event.
 */
data class VastAdMuteChangedEvent(val eventData: CommonVastData) {
    fun process(vastEventProcessor: VastEventProcessor) {
        vastEventProcessor.fireTrackingUrls(eventData.expand())
    }
}
