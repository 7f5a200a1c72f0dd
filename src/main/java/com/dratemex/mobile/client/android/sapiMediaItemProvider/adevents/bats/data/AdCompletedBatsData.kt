/*
 * Carries a completed ad's position and played duration, sent as DURATION_WATCHED and
 * DURATION_WATCHED_SINCE_LAST_EVENT in the completed beacon's parameters.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdCompletedBatsData(val position: Long, val playedDuration: Long) : BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(
            OathAdAnalytics.DURATION_WATCHED.key to position,
            OathAdAnalytics.DURATION_WATCHED_SINCE_LAST_EVENT.key to playedDuration
        )
    }
}
