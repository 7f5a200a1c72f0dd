/*
 * Sends a quartile's tracking URLs to the processor once the VAST macros in them are replaced.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.data.CommonVastData

/**
 * Fires the tracking URLs of this ad event.
 */
data class VastAdQuartileEvent(val commonVastData: CommonVastData) {
    /**
     * Macro values come from the stored CommonVastData, so they are fixed when that data is made,
     * not when this runs.
     */
    fun process(vastEventProcessor: VastEventProcessor) {
        vastEventProcessor.fireTrackingUrls(commonVastData.expand())
    }
}
