/*
 * Assembles the non-V1 Skyhigh client from Skyhigh and ThunderballAdResolver, with the network
 * service built from the context and network policy held on SkyhighFactoryImpl.
 */
package com.yahoo.mobile.client.android.analtyics.skyhigh.processors

import com.dratemex.mobile.ad.client.Skyhigh
import com.dratemex.mobile.ad.client.SkyhighI
import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.ad.client.resolver_thunderball.ThunderballAdResolver

class SkyhighWithTBModelV2Factory : AbstractTBModelVersionFactory() {

    override fun createAdResolver(): AdResolver {
        return ThunderballAdResolver(createTBConfig(), SkyhighNetworkService(SkyhighFactoryImpl.context, SkyhighFactoryImpl.skyhighFactoryParms.skyhighNetworkPolicyConfig))
    }

    override fun createSkyHigh(): SkyhighI {
        // Each call builds a fresh resolver and network service through createAdResolver rather
        // than reusing one.
        return Skyhigh(createClientConfig(), createAdResolver())
    }

}
