/*
 * Packs a timed-out ad call's response code and ad position into a map keyed by OathAdAnalytics
 * keys.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdRequestTimeOutForAdCallBatsData(val r_code: Int, val pos: String = AD_POSITION): BatsAdData {
    companion object {
        /**
         * Callers that omit pos get this value.
         */
        const val AD_POSITION = "preroll"
    }

    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(OathAdAnalytics.R_CODE.key to r_code,
            OathAdAnalytics.POS.key to pos
        )
    }
}
