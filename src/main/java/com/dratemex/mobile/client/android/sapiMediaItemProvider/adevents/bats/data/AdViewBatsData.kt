/*
 * Reports an ad view's watched duration, in total and since the previous event, as a two-entry map
 * using the same keys as AdSkipTapBatsData.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdViewBatsData(
    val adWatchedDurationS: Long,
    val adWatchedDurationSinceLastEventS: Long
): BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(OathAdAnalytics.DURATION_WATCHED.key to adWatchedDurationS,
            OathAdAnalytics.DURATION_WATCHED_SINCE_LAST_EVENT.key to adWatchedDurationSinceLastEventS)
    }
}
