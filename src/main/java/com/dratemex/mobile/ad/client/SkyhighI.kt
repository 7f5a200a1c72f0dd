package com.dratemex.mobile.ad.client

import android.os.CancellationSignal
import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.client.android.commondatautils.AdPosition

/**
 * Entry point for ad break resolution. Results are not returned directly; they arrive through
 * listeners registered with addAdResolverListener. The returned CancellationSignal stops the
 * resolution job started by each call.
 */
interface SkyhighI {
    /**
     * Analyzes and resolves ad breaks from an [adConfig] sent by the publisher or
     * the plugin consumer in the app
     * @param refId Unique reference ID
     * @param adConfig the adConfig JSON sent from the publisher or plugin consumer in the app
     * @param resolve the start ad pos that indicates the position from which the ad breaks should be
     * resolved.
     * @param nonceString the nonce String
     * @param experienceName the user experience type with which the beacons will be registered.
     * @param height height of the target view
     * @param width width of the target view
     * @return [CancellationSignal] for the ad resolution job
     */
    fun prepareAndMayResolveAdBreaks(
            refId: String,
            adConfig: String,
            resolve: AdPosition,
            nonceString: NonceString,
            experienceName: String,
            height: Int,
            width: Int
    ): CancellationSignal

    /**
     * Registers [adResolverListener] to this [AdResolver]
     * @param adResolverListener listener for the callback when the ad breaks info is ready.
     */
    fun addAdResolverListener(adResolverListener: AdResolver.Listener)
}
