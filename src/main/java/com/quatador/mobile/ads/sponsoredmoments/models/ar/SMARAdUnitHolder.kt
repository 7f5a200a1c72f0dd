/*
 * Fetches a sponsored-moments AR ad through the ARAdManager singleton and tracks whether it is
 * ready to show. fetchARAd turns on logging and AR serving, initializes the manager, then requests
 * the ad with a listener. That listener's callbacks store the fetched unit, set the prefetch flag,
 * mark the SMAd's assets as fetched and notify a weakly held state listener. isARAdFetched reads
 * that shared state: a unit using the loading screen counts as ready at once, and otherwise
 * readiness waits for onAssetsFetched. notifyClicked forwards clicks to the stored unit, so it
 * only takes effect after a successful fetch.
 */
package com.quatador.mobile.ads.sponsoredmoments.models.ar

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.flurry.android.internal.AdParams
import com.flurry.android.internal.YahooNativeAdUnit
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil
import com.quatador.mobile.ads.sponsoredmoments.exception.SMAdException
import com.quatador.mobile.ads.sponsoredmoments.models.ARAdStateListener
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd
import com.quatador.mobile.analytics.Config
import com.mellabex.arsdkadintegration.ARAdManager
import com.mellabex.arsdkadintegration.RyotNativeARAdUnit
import com.yahoo.mobile.client.share.crashmanager.YCrashManager
import java.lang.ref.WeakReference

/**
 * Calling fetchARAd again overwrites adUnit when the new fetch succeeds but leaves prefetchDone as
 * it was.
 */
class SMARAdUnitHolder {

    /**
     * Set only in onFetched when the fetched unit is a RyotNativeARAdUnit; stays null after
     * errors, which makes notifyClicked log instead of forwarding.
     */
    private var adUnit: RyotNativeARAdUnit? = null

    /**
     * Becomes true only in onAssetsFetched and is never reset here, so one completed asset fetch
     * keeps isARAdFetched true for later calls.
     */
    private var prefetchDone = false

    /**
     * Fetch AR Experience.
     *
     * @param context an Android Application or Activity Context
     * @param smAd the Sponsored Moments ad whose AR ad unit is fetched
     * @param assetsPrefetchListener listener to signal assets prefetch state to
     */
    @RequiresApi(Build.VERSION_CODES.N)
    fun fetchARAd(
        context: Context,
        smAd: SMAd,
        assetsPrefetchListener: WeakReference<ARAdStateListener>
    ) {
        ARAdManager.getInstance().logging = true
        ARAdManager.getInstance().serveARAds = true
        ARAdManager.getInstance().initialize(context)

        // Fetch the Ad
        ARAdManager.getInstance().fetchARAd(
            smAd.yahooAdUnit, context,
            object : RyotNativeARAdUnit.FetchListener {
                override fun onFetched(ad: YahooNativeAdUnit) {
                    // Other YahooNativeAdUnit types are ignored, leaving adUnit unset and the
                    // listener unsignalled.
                    if (ad is RyotNativeARAdUnit) {
                        Log.d(TAG, "AR Ad fetch complete")
                        adUnit = ad

                        // Assets prefetch is not required when the loading screen is used
                        if (ad.useLoadingScreen) {

                            // Mark AR Ad assets fetch as done
                            smAd.arAssetsFetched = true
                            // With the loading screen, assets count as fetched immediately. If
                            // get() yields null because the listener was collected, the run block
                            // logs and reports a handled exception instead.
                            assetsPrefetchListener.get()?.assetsPrefetchNotRequired(ad.id)
                                ?: run {
                                    val message =
                                        "Not signaling assetsPrefetchComplete when use-loading-screen is enabled"
                                    Log.e(TAG, message)
                                    YCrashManager.logHandledException(SMAdException(message))
                                }
                        }

                        Log.d(TAG, "Use loading screen: ${ad.useLoadingScreen}")
                    }
                }

                override fun onAssetsFetched(ad: YahooNativeAdUnit) {
                    Log.d(TAG, "AR Ad assets fetch complete")
                    // Set before notifying, so a listener that queries isARAdFetched already sees
                    // true.
                    prefetchDone = true
                    smAd.arAssetsFetched = true

                    assetsPrefetchListener.get()?.assetsPrefetchComplete(ad.id, true) ?: run {
                        val message =
                            "Not signaling assetsPrefetchComplete, listener \$listener, ad unit \$yahooNativeAdUnit"
                        Log.e(TAG, message)
                        YCrashManager.logHandledException(SMAdException(message))
                    }
                }

                override fun onAssetsFetchError(ad: YahooNativeAdUnit?, error: Throwable) {
                    // Asset failure only logs and tracks. prefetchDone and arAssetsFetched stay
                    // unchanged, so isARAdFetched stays false unless the unit uses the loading
                    // screen.
                    Log.e(TAG, "Sponsored Moment Fetch AR Ad assets failed: ${error.localizedMessage}")

                    val logEvent = mutableMapOf<String, Any>(
                        "ar_ad_assets_fetch_error" to error.localizedMessage
                    )
                    TrackingUtil.logSponsorsMomentAdEvent(
                        TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AR_AD_ASSETS_FETCH_FAILED,
                        Config.EventTrigger.UNCATEGORIZED, logEvent
                    )

                    YCrashManager.logHandledException(SMAdException("Fetch AR Ad assets failed: ${error.localizedMessage}"))
                }

                override fun onError(
                    ad: YahooNativeAdUnit?,
                    errorCode: RyotNativeARAdUnit.FetchListenerError
                ) {
                    // AR Ad fetch failed
                    Log.e(TAG, "Sponsored Moment Fetch AR Ad failed: $errorCode")

                    // A failed ad fetch leaves adUnit null, so isARAdFetched returns false and
                    // notifyClicked only logs.
                    val logEvent = mutableMapOf<String, Any?>(
                        "ar_ad_fetch_error_code" to errorCode
                    )
                    TrackingUtil.logSponsorsMomentAdEvent(
                        TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AR_AD_FETCH_FAILED,
                        Config.EventTrigger.UNCATEGORIZED, logEvent
                    )

                    YCrashManager.logHandledException(SMAdException("Fetch AR Ad failed: $errorCode"))
                }
            })
    }


    /**
     * Check if the AR Ad is fetched
     */
    fun isARAdFetched(): Boolean {
        // Prefetch disabled - Fetch done
        adUnit?.let {
            // For example, a unit with useLoadingScreen true returns true even while prefetchDone
            // is false; otherwise the result is prefetchDone alone.
            if (it.useLoadingScreen)
                return true
        }

        // Prefetch done (Assets completely downloaded)
        return prefetchDone
    }


    /**
     * Mark ad as clicked
     */
    fun notifyClicked(adParams: AdParams? = null) {
        // A null adParams is replaced by AdParams.EMPTY; with no stored unit, the run block logs
        // and reports a handled exception.
        adUnit?.notifyClicked(adParams ?: AdParams.EMPTY) ?: run {
            val message = "Ad click ignored, Ad unit fetched failed"
            Log.e(TAG, message)
            YCrashManager.logHandledException(SMAdException(message))
        }
    }


    companion object {
        private const val TAG = "SMRYOTNativeARAdUnit"
    }
}
