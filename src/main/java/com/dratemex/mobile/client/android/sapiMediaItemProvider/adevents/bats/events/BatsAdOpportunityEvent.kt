/*
 * Represents the AD_OPPORTUNITY beacon, adding the ad initialization and resolution latencies,
 * either of which may be null, to the common fields.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events

import com.dratemex.mobile.client.android.mediaitemprovider.utils.combineWith
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.*
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.beacon.AdBeaconName

/**
 * The AD_OPPORTUNITY beacon: common SAPI fields, then its own fields, then the logging object.
 */
class BatsAdOpportunityEvent(
    commonEventData: CommonSapiBatsData,
    val rendererEventData: AdOpportunityBatsData
) : BatsEvent {
    override val commonSapiBatsData: CommonSapiBatsData = commonEventData
    /**
     * The request timeout path in AdEventMediator uses a separate class,
     * BatsAdOpportunityForAdRequestTimeoutEvent, not this one.
     */
    override val beaconName = AdBeaconName.AD_OPPORTUNITY.beaconName

    override fun process(batsEventProcessor: BatsEventProcessor) {
        batsEventProcessor.outputToBats(event = this)
    }

    /**
     * The latency entries go between the common fields and the logging object.
     */
    override fun transformForBats(): Map<String, Any?> {
        return commonSapiBatsData.toParamsMap()
            .combineWith(rendererEventData.toParamsMap())
            .combineWith(commonSapiBatsData.loggingObject)
    }
}
