package com.dratemex.mobile.client.android.sapiMediaItemProvider.data

import com.dratemex.mobile.ad.client.model.Ad

/**
 * What is learnt about an ad break item while it is resolved and played.
 */
interface RuntimeSapiBreakItemDataI {
    var isAdViewBeaconFired: Boolean
    var adInitializationLatencyMs: Long?
    var adResolutionLatencyMs: Long?
    var networkLatencyMs: Long?
    var responseParseTimeMs: Long?
    var ad: Ad?
    var refId: String?
    var omInitInfo: OMInitInfo
}
