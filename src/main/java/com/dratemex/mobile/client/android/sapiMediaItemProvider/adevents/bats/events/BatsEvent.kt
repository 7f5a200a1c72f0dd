package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data.CommonSapiBatsData

/**
 * One BATS beacon: its name, the common SAPI data and the parameters it sends.
 */
interface BatsEvent {
    val commonSapiBatsData: CommonSapiBatsData
    val beaconName: String
    fun transformForBats(): Map<String, Any?>
    fun process(batsEventProcessor: BatsEventProcessor)
}
