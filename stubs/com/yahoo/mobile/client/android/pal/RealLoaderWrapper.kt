// Stand-in for the PAL loader module (the programmatic-access nonce of ad requests, over Google's PAL
// library), which no registry serves: it makes a fresh random nonce per request.
package com.yahoo.mobile.client.android.pal

import android.content.Context
import com.dratemex.mobile.ad.client.NonceString
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.PALInfo
import com.dratemex.mobile.client.android.sapiMediaItemProvider.pal.PalLoaderWrapper
import java.util.UUID

class RealLoaderWrapper(context: Context) : PalLoaderWrapper {
    override val palInfo: PALInfo = PALInfo(nonceManagerInitMs = 0L, palInit = 1)

    override fun getNonceString(): NonceString = NonceString(UUID.randomUUID().toString())
}
