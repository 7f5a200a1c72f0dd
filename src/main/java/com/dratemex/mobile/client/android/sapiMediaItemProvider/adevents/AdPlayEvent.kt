/*
 * Turns an ad-play notice into a BATS ad-play event: the shared SAPI inputs become common BATS
 * data, and the ad position goes in as event data.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.commondatautils.AdPosition
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdPlayBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdPlayEvent

data class AdPlayEvent(
    val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs,
    val adPosition: AdPosition
) {

    fun process(batsEventProcessor: BatsEventProcessor) {
        val commonBatsData = commonSapiDataBuilderInputs.build()
        // The ad position is the only field specific to this event; everything else comes from the
        // common data built on the line above.
        val adPlayData = AdPlayBatsData(adPosition)
        BatsAdPlayEvent(commonBatsData, adPlayData).process(batsEventProcessor)
    }
}
