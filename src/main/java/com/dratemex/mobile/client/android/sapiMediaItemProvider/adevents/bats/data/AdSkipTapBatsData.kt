/*
 * Records how long an ad was watched when skip was tapped, in total and since the previous event,
 * as a two-entry parameter map.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdSkipTapBatsData(
    val adWatchedDurationS: Long,
    val adWatchedDurationSinceLastEventS: Long
): BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(OathAdAnalytics.DURATION_WATCHED.key to adWatchedDurationS,
            OathAdAnalytics.DURATION_WATCHED_SINCE_LAST_EVENT.key to adWatchedDurationSinceLastEventS)
    }

}
