/*
 * Records that an ad reached a named lifecycle stage. It builds the shared BATS data from the
 * inputs, wraps the stage string unchanged, and sends one lifecycle-stage event to the given
 * processor. No VAST event is sent.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdInfoStageReachedBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsAdLifecycleStageTBEvent

data class AdSourceSubmittedToMediaItemMediaSourceEvent(
        val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs,
        val stateReached: String) {
    fun process(batsEventProcessor: BatsEventProcessor) {
        val commonSapiBatsData = commonSapiDataBuilderInputs.build()
        val batsData = AdInfoStageReachedBatsData(stateReached)
        BatsAdLifecycleStageTBEvent(commonSapiBatsData, batsData).process(batsEventProcessor)
    }
}
