package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

/**
 * Beacon-specific parameters of a BATS event.
 */
interface BatsAdData {
    fun toParamsMap(): Map<String, Any?>
}
