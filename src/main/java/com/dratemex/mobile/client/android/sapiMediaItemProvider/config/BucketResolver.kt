/*
 * Supplies the ads delegate for a provider config. Each call first notifies the config's Skyhigh
 * resolver listener and then returns a new SkyhighAdsDelegate, so callers never share an instance.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.config

import com.dratemex.mobile.client.android.mediaitemprovider.api.AdsDelegate
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh.SkyhighAdsDelegate

internal object BucketResolver {

    @JvmStatic
    @Throws(Exception::class)
    fun provideAdsDelegate(config: SapiMediaItemProviderConfig): AdsDelegate<SapiMediaItem> {
            config.skyhighAdsDelegateResolverListener.onSkyhighAdsDelegateResolved()
            return SkyhighAdsDelegate()
    }
}
