/*
 * Builds the ad-opportunity beacon sent when an ad request times out, and routes itself to a
 * BatsEventProcessor. process hands the event to the processor's outputToBats. transformForBats
 * merges four sources into one map, in this order: the common parameters, the timeout parameters,
 * the opportunity parameters and the common logging object.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events

import com.dratemex.mobile.client.android.mediaitemprovider.utils.combineWith
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdOpportunityBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.AdRequestTimeOutForAdOpportunityBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.CommonSapiBatsData
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.beacon.AdBeaconName

/**
 * A plain class rather than a data class, so two instances holding equal data are still unequal
 * under ==.
 */
class BatsAdOpportunityForAdRequestTimeoutEvent(
    override val commonSapiBatsData: CommonSapiBatsData,
    val adRequestTimeOutForAdOpportunityBatsData: AdRequestTimeOutForAdOpportunityBatsData,
    val adOpportunityBatsData: AdOpportunityBatsData,
    ) : BatsEvent {
    /**
     * Uses the AD_OPPORTUNITY name rather than a timeout-specific one; what this event adds is the
     * timeout parameters in its map.
     */
    override val beaconName = AdBeaconName.AD_OPPORTUNITY.beaconName

    override fun process(batsEventProcessor: BatsEventProcessor) {
        batsEventProcessor.outputToBats(event = this)
    }

    override fun transformForBats(): Map<String, Any?> {
        return commonSapiBatsData.toParamsMap()
            .combineWith(adRequestTimeOutForAdOpportunityBatsData.toParamsMap())
            .combineWith(adOpportunityBatsData.toParamsMap())
            .combineWith(commonSapiBatsData.loggingObject)
    }
}
