/*
 * Carries the ad initialization and resolution latencies, and a null latency stays null in the
 * map. For the request timeout beacon, AdEventMediator fills both from the break item.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdOpportunityBatsData(val adInitializationLatency: Long?, val adResolutionlatency: Long?) : BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(
            OathAdAnalytics.AD_INITIALIZATION_LATENCY_MS.key to adInitializationLatency,
            OathAdAnalytics.AD_RESOLUTION_LATENCY_MS.key to adResolutionlatency
        )
    }
}
