package com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh

import com.dratemex.mobile.ad.client.model.ErrorInfo
import com.dratemex.mobile.ad.client.resolver.AdResolutionStats

/**
 * Told by the Skyhigh adapter when an ad request ended: with a break creator, or with an error.
 */
interface HelperAvailableListener {
    fun onHelperAvailable(refId: String, sapiBreakCreator: SapiBreakCreator, adResolutionStats: AdResolutionStats)
    fun onErrorInfo(refId: String, errorInfo: ErrorInfo, adResolutionStats: AdResolutionStats)
}
