/*
 * Holds process-wide state for building ad client instances. initialize stores the context and
 * parameters, registers a new factory on the ads delegate and snapshots the current model version
 * factory. create then delegates to that snapshot.
 */
package com.yahoo.mobile.client.android.analtyics.skyhigh.processors

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.dratemex.mobile.ad.client.SkyhighFactory
import com.dratemex.mobile.ad.client.SkyhighI
import com.dratemex.mobile.ad.client.extensions.TAG
import com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh.SkyhighAdsDelegate

class SkyhighFactoryImpl : SkyhighFactory {

    @SuppressLint("StaticFieldLeak")
    companion object {
        lateinit var tbModelVersionFactory : AbstractTBModelVersionFactory
        lateinit var skyhighFactoryParms: SkyhighFactoryParms
        lateinit var context: Context

        fun initialize(context: Context, skyhighFactoryParms: SkyhighFactoryParms) {
            Companion.skyhighFactoryParms = skyhighFactoryParms
            this.context = context
            SkyhighAdsDelegate.skyhighFactory = SkyhighFactoryImpl()
            tbModelVersionFactory = AbstractTBModelVersionFactory.current
        }
    }

    override fun create(): SkyhighI {
        Log.d(TAG, "create Skyhigh Instance")
        // Throws if initialize has not run, since the lateinit model factory would be unset.
        return tbModelVersionFactory.createSkyHigh()
    }
}
