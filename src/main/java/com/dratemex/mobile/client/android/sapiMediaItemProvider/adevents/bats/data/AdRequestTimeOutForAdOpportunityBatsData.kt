/*
 * Wraps a taken count for an ad-opportunity timeout as a one-entry map under the TAKEN key.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdRequestTimeOutForAdOpportunityBatsData(val taken: Int): BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(OathAdAnalytics.TAKEN.key to taken)
    }
}
