/*
 * Reports ad progress under the AD_PROGRESS beacon name. process forwards the event to
 * outputToBats. transformForBats merges, in this order, the common parameters, the progress
 * parameters and the common logging object into one map.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events

import com.dratemex.mobile.client.android.mediaitemprovider.utils.combineWith
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdProgressBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.CommonSapiBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.beacon.AdBeaconName

/**
 * Data class whose equality and copy cover only the two constructor properties; beaconName is
 * declared in the body, so it is left out.
 */
data class BatsAdQuartileEvent(
    override val commonSapiBatsData: CommonSapiBatsData,
    val adProgressBatsData: AdProgressBatsData
) : BatsEvent {
    override val beaconName = AdBeaconName.AD_PROGRESS.beaconName
    override fun process(batsEventProcessor: BatsEventProcessor) {
        batsEventProcessor.outputToBats(event = this)
    }

    override fun transformForBats(): Map<String, Any?> {
        // The logging object is merged last, after the progress parameters; combineWith decides
        // how repeated keys resolve.
        return commonSapiBatsData.toParamsMap()
            .combineWith(adProgressBatsData.toParamsMap())
            .combineWith(commonSapiBatsData.loggingObject)
    }
}
