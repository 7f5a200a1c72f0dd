/*
 * Represents the AD_CALL_FALLBACK beacon. Its renderer data arrives as a ready string map instead
 * of a BatsAdData object.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events

import com.dratemex.mobile.client.android.mediaitemprovider.utils.combineWith
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.*
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.beacon.AdBeaconName

/**
 * The AD_CALL_FALLBACK beacon: common SAPI fields, then its own fields, then the logging object.
 */
class BatsAdCallFallbackEvent(
    commonEventData: CommonSapiBatsData,
    val rendererEventData: Map<String, String>
) : BatsEvent {
    override val commonSapiBatsData: CommonSapiBatsData = commonEventData
    override val beaconName = AdBeaconName.AD_CALL_FALLBACK.beaconName

    /**
     * process only passes this event on; building the map is left to transformForBats.
     */
    override fun process(batsEventProcessor: BatsEventProcessor) {
        batsEventProcessor.outputToBats(event = this)
    }

    /**
     * The renderer map is merged as given, with no toParamsMap step, between the common fields and
     * the break item's logging object.
     */
    override fun transformForBats(): Map<String, Any?> {
        return commonSapiBatsData.toParamsMap()
            .combineWith(rendererEventData)
            .combineWith(commonSapiBatsData.loggingObject)
    }
}
