/*
 * Carries the ad period length and user content length for the delivered beacon. Either may be
 * null, and a null stays a null value in the map.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics

data class AdDeliveredBatsData(val adPeriodLength: Long?, val userContentLength: Long?) : BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(
            OathAdAnalytics.AD_PERIOD_LENGTH.key to adPeriodLength,
            OathAdAnalytics.USER_CONTENT_LENGTH.key to userContentLength
        )
    }
}
