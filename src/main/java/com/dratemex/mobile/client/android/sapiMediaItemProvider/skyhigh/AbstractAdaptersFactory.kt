package com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh

import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

/**
 * Makes the ad resolver listener that matches the ad server's model version.
 */
abstract class AbstractAdaptersFactory {
    abstract fun createAdapter(helperAvailableListener: HelperAvailableListener, mediaItem: MediaItem<*, *, *, *, *, *>?): AdResolver.Listener

    companion object {
        @JvmStatic
        var current: AbstractAdaptersFactory = TBModelV2AdapterForSkyHighFactory()
    }
}
