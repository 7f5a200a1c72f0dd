/*
 * Packages a skip-tap beacon. process forwards the event to the processor's outputToBats.
 * transformForBats merges, in this order, the common parameters, the skip-tap parameters and the
 * common logging object.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events

import com.dratemex.mobile.client.android.mediaitemprovider.utils.combineWith
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdSkipTapBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.CommonSapiBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.beacon.AdBeaconName

/**
 * Data class: its equals, hashCode and copy cover commonSapiBatsData and batsAdSkipTapData, while
 * beaconName, declared in the body, is left out.
 */
data class BatsAdSkipTapEvent(
    override val commonSapiBatsData: CommonSapiBatsData,
    val batsAdSkipTapData: AdSkipTapBatsData
) : BatsEvent {
    override val beaconName = AdBeaconName.AD_SKIP_TAP.beaconName

    override fun process(batsEventProcessor: BatsEventProcessor) {
        batsEventProcessor.outputToBats(event = this)
    }

    override fun transformForBats(): Map<String, Any?> {
        return commonSapiBatsData.toParamsMap()
            .combineWith(batsAdSkipTapData.toParamsMap())
            .combineWith(commonSapiBatsData.loggingObject)
    }
}
