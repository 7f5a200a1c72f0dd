package com.dratemex.mobile.client.android.sapiMediaItemProvider.pal

import com.dratemex.mobile.ad.client.NonceString
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.PALInfo

/**
 * Source of the programmatic-access nonce sent with ad requests, and of the PAL status reported
 * in the beacons.
 */
interface PalLoaderWrapper {
    val palInfo: PALInfo
    fun getNonceString(): NonceString
}
