/*
 * Reports an ad resolution's error code and text, plus three optional timings, as a five-entry
 * parameter map keyed by OathAdAnalytics.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdResolutionBatsData(val adResolverErrorCode: Int, val adResolverErrorString: String, val adResolutionLatencyMs: Long?, val networkLatencyMs: Long?, val responseParseTimeMs: Long?): BatsAdData {
    /**
     * Null timings stay in the map as null values instead of being dropped, so the map always has
     * five keys.
     */
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(OathAdAnalytics.AD_RESOLVER_ERROR_CODE.key to adResolverErrorCode,
                OathAdAnalytics.AD_RESOLVER_ERROR_STRING.key to adResolverErrorString,
                OathAdAnalytics.AD_RESOLUTION_LATENCY_MS.key to adResolutionLatencyMs,
                OathAdAnalytics.AD_NETWORK_LATENCY_MS.key to networkLatencyMs,
                OathAdAnalytics.AD_RESPONSE_PARSE_TIME_MS.key to responseParseTimeMs)
    }
}
