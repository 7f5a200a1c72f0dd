/*
 * Wraps the data for an ad-resolver error beacon. process sends the event through the processor's
 * outputToBats. transformForBats merges, in this order, the common parameters, the resolution
 * parameters and the common logging object into one map.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events

import com.dratemex.mobile.client.android.mediaitemprovider.utils.combineWith
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdResolutionBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.CommonSapiBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.beacon.AdBeaconName

/**
 * A plain class rather than a data class, so equality is by identity and no copy method is
 * generated.
 */
class BatsAdResolverErrorEvent(
    override val commonSapiBatsData: CommonSapiBatsData,
    val adResolutionBatsData: AdResolutionBatsData
    ): BatsEvent {
    override val beaconName: String = AdBeaconName.AD_RESOLVER_ERROR_EVENT.beaconName

    override fun process(batsEventProcessor: BatsEventProcessor) {
        batsEventProcessor.outputToBats(event = this)
    }

    override fun transformForBats(): Map<String, Any?> {
        return commonSapiBatsData.toParamsMap()
            .combineWith(adResolutionBatsData.toParamsMap())
            .combineWith(commonSapiBatsData.loggingObject)
    }
}
