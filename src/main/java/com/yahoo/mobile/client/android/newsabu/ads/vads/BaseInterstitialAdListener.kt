/*
 * The listener adapts the interstitial SDK's callbacks: closing runs the caller's lambda, and
 * errors, showing and clicks only go to VerizonAdsManager's debug log.
 */
package com.yahoo.mobile.client.android.newsabu.ads.vads

import com.verizon.ads.ErrorInfo
import com.verizon.ads.interstitialplacement.InterstitialAd

/**
 * The events of a loaded interstitial ad: closing it runs onClosed; the others are logged.
 */
class BaseInterstitialAdListener(private val onClosed: () -> Unit) : InterstitialAd.InterstitialAdListener {
    override fun onError(interstitialAd: InterstitialAd?, errorInfo: ErrorInfo?) {
        VerizonAdsManager.debug("interstitial ad error: $errorInfo")
    }

    override fun onShown(interstitialAd: InterstitialAd?) {
        VerizonAdsManager.debug("interstitial ad shown")
    }

    /**
     * The lambda runs for each close the SDK reports; nothing else happens on close here.
     */
    override fun onClosed(interstitialAd: InterstitialAd?) {
        onClosed.invoke()
    }

    override fun onClicked(interstitialAd: InterstitialAd?) {
        VerizonAdsManager.debug("interstitial ad clicked")
    }
}
