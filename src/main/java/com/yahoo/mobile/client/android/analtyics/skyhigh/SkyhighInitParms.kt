/*
 * Pairs the Snoopy manager with the factory parameters that init passes on to the client setup.
 */
package com.yahoo.mobile.client.android.analtyics.skyhigh

import com.yahoo.mobile.client.android.analtyics.skyhigh.processors.SkyhighFactoryParms
import com.yahoo.mobile.client.android.yvideosdk.analytics.SnoopyManager

data class SkyhighInitParms(
    val snoopyManager: SnoopyManager,
    val skyhighFactoryParms: SkyhighFactoryParms
)
