/*
 * Sends the ad position under POS as the lower-cased name of its enum constant. lowercase() uses
 * the invariant locale, so the device language never changes the value.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.bats.data

import com.dratemex.mobile.client.android.mediaitemprovider.data.OathAdAnalytics
import com.dratemex.mobile.client.android.commondatautils.AdPosition

data class AdPlayBatsData(val adPosition: AdPosition) : BatsAdData {
    override fun toParamsMap(): Map<String, Any?> {
        return mapOf(
            OathAdAnalytics.POS.key to adPosition.name.lowercase()
        )
    }
}
