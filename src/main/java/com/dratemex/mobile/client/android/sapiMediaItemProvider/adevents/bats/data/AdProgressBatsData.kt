/*
 * Sends the quartile under QUARTILE as its value property. durationSec goes under DURATION_WATCHED
 * and currentPositionSec under DURATION_WATCHED_SINCE_LAST_EVENT.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics
import com.dratemex.mobile.client.android.mediaitemprovider.data.Quartile

data class AdProgressBatsData(val quartile: Quartile, val durationSec: Long, val currentPositionSec: Long) : BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(
            OathAdAnalytics.QUARTILE.key to quartile.value,
            OathAdAnalytics.DURATION_WATCHED.key to durationSec,
            OathAdAnalytics.DURATION_WATCHED_SINCE_LAST_EVENT.key to currentPositionSec
        )
    }
}
