/*
 * Carries the stage an ad reached, sent under the STAGE key of the lifecycle stage beacon.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdInfoStageReachedBatsData(val stateReached: String) : BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(
            OathAdAnalytics.STAGE.key to stateReached
        )
    }
}
