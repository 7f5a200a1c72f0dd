package com.dratemex.mobile.client.android.sapiMediaItemProvider.pal

import com.dratemex.mobile.ad.client.NonceString
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.PALInfo

/**
 * Used when no PAL library is present: no nonce, PAL not initialised.
 */
class NoOpLoaderWrapper : PalLoaderWrapper {
    override val palInfo: PALInfo = PALInfo()
    override fun getNonceString(): NonceString = NonceString.Not_Available
}
