/*
 * Forwards ad break beacon events to the Snoopy manager for BATS reporting, logging each event's
 * name and body at verbose level first.
 */
package com.yahoo.mobile.client.android.analtyics.skyhigh.processors

import android.util.Log
import com.dratemex.mobile.ad.client.extensions.TAG
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.BatsEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsEvent
import com.yahoo.mobile.client.android.yvideosdk.analytics.SnoopyManager

class BatsEventProcessorImpl constructor(val snoopyManager: SnoopyManager): BatsEventProcessor {
    override fun outputToBats(batsEvent: BatsEvent) {
        Log.v(TAG, "outputToBats eventName: ${batsEvent.beaconName}. batsEvent = $batsEvent")
        snoopyManager.pushAdBreakBeaconEvent(batsEvent)
    }
}
