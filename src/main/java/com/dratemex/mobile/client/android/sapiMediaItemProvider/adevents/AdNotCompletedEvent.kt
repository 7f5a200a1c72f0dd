/*
 * Builds the shared SAPI inputs into common BATS data and sends it to the given processor as a
 * BATS ad-not-completed event, with no other data attached.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdNotCompletedEvent

data class AdNotCompletedEvent(
        val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs
) {

    fun process(batsEventProcessor: BatsEventProcessor) {
        val commonBatsData = commonSapiDataBuilderInputs.build()
        BatsAdNotCompletedEvent(commonBatsData).process(batsEventProcessor)
    }
}
