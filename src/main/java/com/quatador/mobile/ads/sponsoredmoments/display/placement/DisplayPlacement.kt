/*
 * Requests a display ad for the first configured placement and later binds it into a caller's
 * container. initWithConfig runs requestAd once. requestAd either takes an ad from the manager's
 * cache or sends a service request whose listener stores the parsed ad in mDisplayAd. Either
 * getDisplayAdForContainer overload then inflates the card layout against the container and has
 * the view factory bind it, keeping the result in mDisplayAdView.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.placement

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatador.mobile.ads.sponsoredmoments.R
import com.quatador.mobile.ads.sponsoredmoments.display.client.AdsServiceRequest
import com.quatador.mobile.ads.sponsoredmoments.display.config.DisplayAdConfig
import com.quatador.mobile.ads.sponsoredmoments.display.manager.DisplayAdManager
import com.quatador.mobile.ads.sponsoredmoments.display.model.DisplayAd
import com.quatador.mobile.ads.sponsoredmoments.display.model.request.SiteAttributes
import com.quatador.mobile.ads.sponsoredmoments.display.model.response.AdResponse
import com.quatador.mobile.ads.sponsoredmoments.display.status.AdsServiceError
import com.quatador.mobile.ads.sponsoredmoments.privacy.SMPrivacyHelper
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.DisplayAdViewFactory
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils
import com.yahoo.mobile.client.share.logging.Log

class DisplayPlacement(context: Context) : AbstractBaseDisplayPlacement(context) {

    val TAG: String = DisplayPlacement::class.java.simpleName
    private var initialized: Boolean = false
    /**
     * Sent as the version with requests, and kept when the config's sdkVersion is null.
     */
    private var sdkVersion = "unknown version"

    companion object {

    }

    fun requestAd(config: DisplayAdConfig) {
        mDisplayAdConfig = config
        if (mDisplayAdConfig != null) {
            sdkVersion = mDisplayAdConfig?.sdkVersion ?: sdkVersion
            try {
                if (mDisplayAdConfig?.useCache == true) {
                    // Cache path: mDisplayAd is assigned directly from the manager's return value,
                    // keyed by the first placement.
                    mDisplayAd = DisplayAdManager.getDisplayWithFetch(mDisplayAdConfig?.placement!![0]!!)
                } else {
                    val cookie = MiscUtils.getCookie()
                    // On this path mDisplayAd changes only when the listener is called: a response
                    // builds a DisplayAd for the first placement, and an error clears it.
                    val response = object : AdsServiceRequest.IAdsClientResponseListener {
                        override fun onResponse(response: AdResponse) {
                            mDisplayAd = DisplayAd(mDisplayAdConfig?.placement!![0]!!, response)
                        }

                        override fun onError(error: AdsServiceError) {
                            mDisplayAd = null
                        }
                    }

                    // Each required config value is forced non-null, so a missing one throws to
                    // the catch below and no request is sent.
                    val bundleId = mDisplayAdConfig?.bundleId!!
                    val spaceId = mDisplayAdConfig?.spaceId!!
                    val userAgent = MiscUtils.getUserAgentString(mDisplayAdConfig?.applicationContext!!)
                    val placement = mDisplayAdConfig?.placement!![0]!!
                    val appVersion = mDisplayAdConfig?.appVersion!!
                    val apiUrl = mDisplayAdConfig?.apiUrl!!
                    val sdkVersion = sdkVersion
                    val device = mDisplayAdConfig?.device!!
                    val platform = mDisplayAdConfig?.platform!!
                    val env = mDisplayAdConfig?.env!!
                    val bucket = mDisplayAdConfig?.bucket!!

                    val siteKey = null
                    val paladinId = null
                    val siteAttributes = SiteAttributes()
                    val consentHeader = SMPrivacyHelper.getConsentHeader(mDisplayAdConfig?.applicationContext!!)
                    val adsService = AdsServiceRequest(cookie, bundleId, spaceId, userAgent, placement, appVersion, apiUrl, sdkVersion, device, platform, env, bucket, siteKey, paladinId, siteAttributes, consentHeader, response)
                    adsService.makeServiceRequest()
                }
            }catch (e: Exception) {
                // Exceptions are logged and swallowed, so mDisplayAd keeps its previous value on
                // failure.
                Log.e(TAG, "Failure with error in fetch promotions: "+ e.message)
            }
        }
    }

    /**
     * Returns null when no ad is stored; otherwise the factory binds the ad into the given layout
     * with mMainContainer as parent.
     */
    fun bindPlacement(displayAdLayout : View): View? {

        val displayAd = mDisplayAd ?: return null

        return DisplayAdViewFactory.createDisplayAdView(context).bind(mMainContainer, displayAd, displayAdLayout)
    }

    fun getDisplayAdForContainer(adContainer: ViewGroup): View? {
        // With no ad, nothing is inflated, and the method returns whatever view an earlier call
        // stored, which is null before any bind.
        if (mDisplayAd != null) {
            mMainContainer = adContainer
            // The flag is false while binding runs, so it stays false if binding throws.
            isDisplayAdCreated = false
            val displayAdLayout = LayoutInflater.from(context).inflate(R.layout.display_ad_card_v1, mMainContainer, false)
            mDisplayAdView = bindPlacement(displayAdLayout)
            isDisplayAdCreated = true
        }
        return mDisplayAdView
    }

    /**
     * Synchronized so that only one caller at a time can pass the initialized check and request an
     * ad.
     */
    @Synchronized fun initWithConfig(displayConfig: DisplayAdConfig) {
        if (!initialized) {
            try {
                MiscUtils.getCookie(displayConfig.applicationContext)
                requestAd(displayConfig)

                // requestAd catches its own exceptions, so a failed request still marks the
                // placement initialized. A throw from the cookie call skips this line and lets a
                // later call retry.
                initialized = true
            } catch (e: Exception) {
                Log.e(TAG, "Failed to initialize placement: " + e.message)
            }
        }
    }

    /**
     * Binds the passed ad without checking it or storing it in mDisplayAd, and replaces the stored
     * container and view.
     */
    fun getDisplayAdForContainer(adContainer: ViewGroup, displayAd: DisplayAd): View? {
        mMainContainer = adContainer
        isDisplayAdCreated = false
        val displayAdLayout = LayoutInflater.from(context).inflate(R.layout.display_ad_card_v1, mMainContainer, false)
        mDisplayAdView = DisplayAdViewFactory.createDisplayAdView(context).bind(mMainContainer, displayAd, displayAdLayout)
        isDisplayAdCreated = true
        return mDisplayAdView
    }
}
