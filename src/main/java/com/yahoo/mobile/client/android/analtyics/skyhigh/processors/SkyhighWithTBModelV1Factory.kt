/*
 * Assembles the V1 Skyhigh client from SkyhighV1 and ThunderballAdResolverV1, with the network
 * service built from the context and network policy held on SkyhighFactoryImpl.
 */
package com.yahoo.mobile.client.android.analtyics.skyhigh.processors

import com.dratemex.mobile.ad.client.SkyhighI
import com.dratemex.mobile.ad.client.SkyhighV1
import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.ad.client.resolver_thunderball.ThunderballAdResolverV1

class SkyhighWithTBModelV1Factory : AbstractTBModelVersionFactory() {

    override fun createAdResolver(): AdResolver {
        return ThunderballAdResolverV1(createTBConfig(), SkyhighNetworkService(SkyhighFactoryImpl.context, SkyhighFactoryImpl.skyhighFactoryParms.skyhighNetworkPolicyConfig))
    }

    override fun createSkyHigh(): SkyhighI {
        // Each call builds a fresh resolver and network service through createAdResolver rather
        // than reusing one.
        return SkyhighV1(createClientConfig(), createAdResolver())
    }

}
