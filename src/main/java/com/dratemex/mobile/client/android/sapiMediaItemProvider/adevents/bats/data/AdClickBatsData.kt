/*
 * Carries an ad click's playback position, sent under the DURATION_WATCHED key of the beacon's
 * parameters.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdClickBatsData(val position: Long) : BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(
            OathAdAnalytics.DURATION_WATCHED.key to position
        )
    }
}
