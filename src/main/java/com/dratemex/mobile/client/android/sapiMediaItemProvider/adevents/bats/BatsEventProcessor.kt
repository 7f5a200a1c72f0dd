package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.events.BatsEvent

/**
 * Sends a BATS beacon event to analytics.
 */
interface BatsEventProcessor {
    fun outputToBats(event: BatsEvent)
}
