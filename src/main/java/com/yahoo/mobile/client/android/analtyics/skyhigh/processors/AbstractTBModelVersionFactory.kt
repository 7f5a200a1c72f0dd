/*
 * Base for factories that build the ad client and resolver for one Thunderball model version. The
 * shared config builders read the static parameters stored by SkyhighFactoryImpl.initialize, so
 * calling them earlier throws for an uninitialized lateinit property.
 */
package com.yahoo.mobile.client.android.analtyics.skyhigh.processors

import com.dratemex.mobile.ad.client.SkyhighI
import com.dratemex.mobile.ad.client.model.ClientConfig
import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.ad.client.resolver_thunderball.ThunderballConfig

abstract class AbstractTBModelVersionFactory {

    fun createClientConfig(): ClientConfig {
        val skyhighFactoryParms = SkyhighFactoryImpl.skyhighFactoryParms
        return ClientConfig(
            skyhighFactoryParms.networkHeaders,
            skyhighFactoryParms.vsdkVersion,
            skyhighFactoryParms.asdkVer,
            skyhighFactoryParms.appName,
            skyhighFactoryParms.os,
            skyhighFactoryParms.region,
            skyhighFactoryParms.devType,
            skyhighFactoryParms.pbckt,
            skyhighFactoryParms.site
        )
    }

    fun createTBConfig(): ThunderballConfig {
        val skyhighFactoryParms = SkyhighFactoryImpl.skyhighFactoryParms
        return ThunderballConfig(skyhighFactoryParms.thunderballAdsEndpoint, skyhighFactoryParms.thunderballAdbreaksEndpoint)
    }

    abstract fun createAdResolver(): AdResolver

    abstract fun createSkyHigh(): SkyhighI

    companion object {
        /**
         * SkyhighFactoryImpl.initialize copies whatever is set here, so replacing it afterwards
         * has no effect until initialize runs again.
         */
        var current: AbstractTBModelVersionFactory = SkyhighWithTBModelV2Factory()
    }
}
