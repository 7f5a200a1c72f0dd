package com.dratemex.mobile.ad.client

import android.os.CancellationSignal
import com.dratemex.mobile.ad.client.model.ClientConfig
import com.dratemex.mobile.ad.client.model.ErrorInfo
import com.dratemex.mobile.ad.client.model.Pod
import com.dratemex.mobile.ad.client.resolver.AdResolutionStats
import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.client.android.commondatautils.AdPosition

class Skyhigh(private val clientConfig: ClientConfig, private val adResolver: AdResolver) :
        SkyhighI {
    /**
     * This class only ever adds to this list; every registered listener receives every result.
     */
    private val listeners: MutableList<AdResolver.Listener> = mutableListOf()

    /**
     * Registers [adResolverListener] to this [AdResolver]
     * @param adResolverListener listener for the callback when the ad breaks info is ready.
     */
    override fun addAdResolverListener(adResolverListener: AdResolver.Listener) {
        listeners.add(adResolverListener)
    }

    /**
     * Analyzes and resolves ad breaks from an [adConfig] sent by the publisher or
     * the plugin consumer in the app
     * @param refId referenceId for including the refId in the generated beacons
     * @param adConfig config sent by the publisher / plugin consumer in the app
     * @param resolve position from which the ad breaks are resolved
     * @param nonceString instance of the [NonceString] containing the nonce string
     * @param experienceName user experience with which the ad experience is registered
     * @param height height of the target view
     * @param width width of the target view
     * @return [CancellationSignal] for the ad resolution job
     */
    override fun prepareAndMayResolveAdBreaks(
            // Analytics
            refId: String,
            adConfig: String,
            // AdConfig
            resolve: AdPosition,
            nonceString: NonceString,
            // Client
            experienceName: String,
            height: Int,
            width: Int,
        ): CancellationSignal {
        // Writes into the shared clientConfig before the resolver reads it, so concurrent calls
        // share and overwrite the same values.
        clientConfig.setConfigValues(experienceName, height, width)
        return adResolver.prepareAndMayResolveAdBreaks(
            refId,
            adConfig,
            clientConfig,
            resolve,
            nonceString,
            object
                : AdResolver.Listener {
                    // One fan-out listener is created per call. The list is read when the result
                    // arrives, so listeners added after the call still receive it.
                    override fun onAdBreaksAvailable(
                        refId: String,
                        adBreaks: Map<String, List<Pod>>,
                        errorInfo: ErrorInfo,
                        adResolutionStats: AdResolutionStats,
                    ) {
                        // A listener must not register another listener from inside this callback,
                        // because changing the list while forEach iterates it throws
                        // ConcurrentModificationException.
                        listeners.forEach { listener ->
                            listener.onAdBreaksAvailable(
                                refId,
                                adBreaks,
                                errorInfo,
                                adResolutionStats
                            )
                        }
                    }
                }
        )
    }
}
