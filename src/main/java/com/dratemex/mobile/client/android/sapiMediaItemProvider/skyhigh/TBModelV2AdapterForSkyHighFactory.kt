/*
 * Counterpart of the V1 adapter factory that returns AdapterForSkyhighAndSkyhighAdsDelegate
 * instead, wrapping the same listener and nullable media item in a new adapter each call.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh

import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

class TBModelV2AdapterForSkyHighFactory : AbstractAdaptersFactory()
{
    override fun createAdapter(helperAvailableListener: HelperAvailableListener, mediaItem: MediaItem<*, *, *, *, *, *>?): AdResolver.Listener
    {
        return AdapterForSkyhighAndSkyhighAdsDelegate(helperAvailableListener, mediaItem)
    }
}
