/*
 * Describes an ad-play beacon. process passes the event to the processor's outputToBats.
 * transformForBats builds the payload by merging, in this order, the common parameters, the
 * play-specific parameters and the common logging object.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events

import com.dratemex.mobile.client.android.mediaitemprovider.utils.combineWith
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdPlayBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.CommonSapiBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.beacon.AdBeaconName

/**
 * As a data class, its equals, hashCode and copy cover only the two constructor properties and
 * leave out beaconName, which is declared in the body.
 */
data class BatsAdPlayEvent(
    override val commonSapiBatsData: CommonSapiBatsData,
    val adPlayBatsData: AdPlayBatsData
) : BatsEvent {
    override val beaconName = AdBeaconName.AD_PLAY.beaconName

    override fun process(batsEventProcessor: BatsEventProcessor) {
        batsEventProcessor.outputToBats(event = this)
    }

    override fun transformForBats(): Map<String, Any?> {
        return commonSapiBatsData.toParamsMap()
            .combineWith(adPlayBatsData.toParamsMap())
            .combineWith(commonSapiBatsData.loggingObject)
    }
}
