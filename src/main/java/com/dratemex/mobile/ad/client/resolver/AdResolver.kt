package com.dratemex.mobile.ad.client.resolver

import android.os.CancellationSignal

import com.dratemex.mobile.ad.client.NonceString
import com.dratemex.mobile.ad.client.model.Ad
import com.dratemex.mobile.ad.client.model.ClientConfig
import com.dratemex.mobile.ad.client.model.ErrorInfo
import com.dratemex.mobile.ad.client.model.Pod
import com.dratemex.mobile.client.android.commondatautils.AdPosition

/**
 * AdResolver interface
 *
 * Works with a backend service and provides the Ads for a video to be played.
 *
 * It should notify the overall status of the processing through events on [Listener]
 */
interface AdResolver {

    /**
     * Fetches the ad breaks from the backend if requested
     * calls onAdBreaksAvailable of the listener with the prepared ad breaks
     * @param refId
     * @param adConfig
     * @param clientConfig
     * @param resolve
     * @param nonceString
     * @param listener
     * @return signal that can cancel the pending request
     */
    fun prepareAndMayResolveAdBreaks(
        refId: String,
        adConfig: String,
        clientConfig: ClientConfig,
        resolve: AdPosition,
        nonceString: NonceString,
        listener: Listener
    ): CancellationSignal

    /**
     * Both callbacks have empty default bodies, so an implementation overrides only the ones it
     * uses. Results and failures arrive through the same callback. ThunderballAdResolver reports a
     * failure as an empty map with a populated ErrorInfo, and a success with a default
     * ErrorInfo().
     */
    interface Listener {
        /**
         * Listener for the ad breaks availability
         * @param refId
         * @param adBreaks - List of Pod
         * @param errorInfo - ErrorInfo
         */
        fun onAdBreaksAvailable(refId: String, adBreaks: Map<String, List<Pod>>, errorInfo: ErrorInfo, adResolutionStats: AdResolutionStats) {}

        /**
         * Listener for Individual pod ad resolution
         * @param refId
         * @param ads - List of Ad
         * @param errorInfo - ErrorInfo
         */
        fun onAdsAvailable(refId: String, ads: List<Ad>, errorInfo: ErrorInfo, adResolutionStats: AdResolutionStats) {}
    }
}
