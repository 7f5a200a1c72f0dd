/*
 * Supplies the V1 resolver callback: each call wraps the listener and nullable media item in a new
 * AdapterForSkyhighAndSkyhighAdsDelegateV1, which routes results through SapiBreakCreatorV1.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh

import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem

class TBModelV1AdapterForSkyHighFactory : AbstractAdaptersFactory()
{
    override fun createAdapter(helperAvailableListener: HelperAvailableListener, mediaItem: MediaItem<*, *, *, *, *, *>?): AdResolver.Listener
    {
        return AdapterForSkyhighAndSkyhighAdsDelegateV1(helperAvailableListener, mediaItem)
    }
}
