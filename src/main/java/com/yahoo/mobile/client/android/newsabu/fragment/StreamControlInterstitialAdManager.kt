/*
 * Fetches, holds and shows one interstitial ad for a stream fragment. requestAd first checks how
 * long it has been since the last display. It then either reuses the stored ad or starts a single
 * load, and the load listener stores and shows the ad. show displays the ad only when the fragment
 * and activity are in a suitable state, and it records the display time in SharedStore. clear
 * destroys the stored ad.
 */
package com.yahoo.mobile.client.android.newsabu.fragment

import com.verizon.ads.interstitialplacement.InterstitialAd
import com.yahoo.mobile.client.android.newsabu.ads.vads.TimeIntervalCalculator
import com.yahoo.mobile.client.android.newsabu.ads.vads.VerizonAdsManager
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController
import com.yahoo.mobile.common.store.SharedStore

class StreamControlInterstitialAdManager(
    val fragment: StreamControlFragment
) {

    /**
     * The last loaded ad. It is kept after a skipped show so a later requestAd can reuse it, and
     * it is dropped when the ad closes or clear is called.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * True while a load is in flight; the loaded or error callback resets it, which lets the next
     * requestAd run again.
     */
    private var isRequestingInterstitialAd = false

    /**
     * The conditions are checked in order, and the first match only logs; a skipped ad is not
     * destroyed.
     */
    private fun show(interstitialAd: InterstitialAd) {
        val activity = fragment.activity
        when {
            !fragment.isAdded -> {
                VerizonAdsManager.debug("interstitial ad skip: fragment detached")
            }
            fragment.isShowingTutorial -> {
                VerizonAdsManager.debug("interstitial ad skip: showing tutorial")
            }
            activity == null -> {
                VerizonAdsManager.debug("interstitial ad skip: no activity")
            }
            activity is MainActivityController && !activity.isTopFragment(fragment) -> {
                VerizonAdsManager.debug("interstitial ad skip: stream not at top")
            }
            activity is MainActivityController && activity.isShowingOnboardingTutorial -> {
                VerizonAdsManager.debug("interstitial ad skip: showing onboarding")
            }
            activity is MainActivityController && activity.isShowingDialog -> {
                VerizonAdsManager.debug("interstitial ad skip: showing dialog")
            }
            else -> {
                interstitialAd.show(activity)
                // The time is written only after a real show, so the interval check in requestAd
                // counts from actual displays.
                SharedStore.getInstance().setLong("key_interstitial_ad_last_displayed", System.currentTimeMillis())
            }
        }
    }

    fun clear() {
        interstitialAd?.destroy()
        interstitialAd = null
    }

    fun requestAd() {
        // This is 0 if no ad has ever been shown.
        val lastDisplayed = SharedStore.getInstance().getLong("key_interstitial_ad_last_displayed", 0)
        when {
            // check time interval
            !TimeIntervalCalculator.isBeyondInterval(
                lastDisplayed, TimeIntervalCalculator.getTimeInterval("HOURLY")
            ) -> VerizonAdsManager.debug("interstitial ad, don't request: interval")
            // reuse previously fetched one
            !isRequestingInterstitialAd && interstitialAd != null -> {
                VerizonAdsManager.debug("interstitial ad - reuse previous fetched one")
                // The elvis return is needed because interstitialAd is a mutable property, so
                // Kotlin cannot smart-cast it.
                show(interstitialAd ?: return)
            }
            // avoid duplicate fetching
            isRequestingInterstitialAd -> VerizonAdsManager.debug("interstitial ad, don't request: already requesting")

            // The block returns false only when the fragment has no context, which leads to the
            // log on the arrow. A started request returns true, and then this branch does nothing
            // more.
            !run us@{
                val context = fragment.context ?: return@us false
                isRequestingInterstitialAd = true
                VerizonAdsManager.getInterstitialAd(context, "example_placement_instl",
                    object : VerizonAdsManager.InterstitialAdLoadedListener {
                        override fun onInterstitialAdLoaded(ad: InterstitialAd) {
                            isRequestingInterstitialAd = false
                            interstitialAd = ad
                            show(ad)
                        }

                        override fun onInterstitialAdError() {
                            isRequestingInterstitialAd = false
                        }

                        override fun onInterstitialAdClosed() {
                            // Destroying the ad on close means the next requestAd that passes the
                            // interval check loads a fresh ad.
                            interstitialAd?.destroy()
                            interstitialAd = null
                        }
                    })
                true
            } -> VerizonAdsManager.debug("interstitial ad, don't request: null context")
        }
    }
}
