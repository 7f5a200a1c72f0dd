/*
 * Initializes the Verizon Ads SDK behind a remote config flag, then loads inline (banner or
 * rectangle) and interstitial ads for callers. init must run first: it sets isEnabled, and every
 * loader returns early while that flag is false. Privacy consent is sent to the SDK during init
 * and again on each consent change, after toPrivacyData converts it into gdpr and ccpa maps. SDK
 * load callbacks reach caller listeners through a main-looper Handler, so listener methods run on
 * the UI thread, while a null ad result is only logged and triggers no listener call.
 */
package com.yahoo.mobile.client.android.newsabu.ads.vads

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.quatador.mobile.privacy.ConsentRecord
import com.quatador.mobile.privacy.IAnyAccountConsentListener
import com.quatador.mobile.privacy.IPrivacyTrapsManager
import com.quatador.mobile.privacy.PrivacyTrapsManager
import com.verizon.ads.ErrorInfo
import com.verizon.ads.VASAds
import com.verizon.ads.edition.StandardEdition
import com.verizon.ads.inlineplacement.AdSize
import com.verizon.ads.inlineplacement.InlineAdFactory
import com.verizon.ads.inlineplacement.InlineAdView
import com.verizon.ads.interstitialplacement.InterstitialAd
import com.verizon.ads.interstitialplacement.InterstitialAdFactory
import com.yahoo.android.yconfig.ConfigManager
import com.yahoo.mobile.common.util.NewsLog

/**
 * Common Verizon Ads initialization and loading of Ads.
 */
object VerizonAdsManager {
    private const val TAG = "VerizonAdsManager"

    private const val BANNER_AD_WIDTH = 300
    private const val BANNER_AD_HEIGHT = 50
    private const val RECTANGLE_AD_WIDTH = 300
    private const val RECTANGLE_AD_HEIGHT = 250

    private const val SDK_SHARE_APP_ID_ENABLED = true
    private const val SDK_SHARE_AD_ID_ENABLED = true
    private const val SDK_LOCATION_ENABLED = false
    private const val SDK_IS_COPPA = false

    private const val DEBUG = false

    /**
     * Written only by init, so it stays false until init runs and any loader called before then
     * does nothing.
     */
    private var isEnabled = false
    /**
     * Every SDK callback posts through this handler, so caller listeners run on the main thread
     * whatever thread the SDK calls back on.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun init(application: Application, siteId: String) {
        @Suppress("DEPRECATION")
        isEnabled = ConfigManager.getInstance(application).appConfig.getBoolean("enable_MMSDK", false)
        printDebugInformation(application)

        if (!isEnabled) {
            NewsLog.d(TAG, "Verizon Ads disabled")
            return
        }

        StandardEdition.initialize(application, siteId).apply {
            VASAds.setLocationEnabled(SDK_LOCATION_ENABLED)
            VASAds.setCoppa(SDK_IS_COPPA)
            VASAds.setShareAdvertiserIdEnabled(SDK_SHARE_AD_ID_ENABLED)
            VASAds.setShareApplicationIdEnabled(SDK_SHARE_APP_ID_ENABLED)
        }

        // Listening for the changes in user privacy consents
        val privacyTrapsManager: IPrivacyTrapsManager = PrivacyTrapsManager.with(application)
        // A null record still yields privacy data: toPrivacyData then omits gdpr and sends ccpa
        // with a null us_privacy value.
        val consentRecord: ConsentRecord? = privacyTrapsManager.currentConsentRecord

        // Send privacy data to mm-sdk
        VASAds.setPrivacyData(toPrivacyData(consentRecord))

        // Add consent listener
        privacyTrapsManager.registerConsentListener(object : IAnyAccountConsentListener {
            override fun onConsentChanged(consentRecord: ConsentRecord?) {
                VASAds.setPrivacyData(toPrivacyData(consentRecord))
            }
        })
    }

    @JvmStatic
    fun debug(message: String): Unit = NewsLog.d(TAG, message)

    @JvmStatic
    fun isEnabled(): Boolean = isEnabled

    @JvmStatic
    fun getRectangleAd(context: Context, placementId: String, listener: InlineAdLoadedListener): InlineAdFactory? {
        if (!isEnabled) return null
        // Exactly one size is requested: 300x250 here, and 300x50 for banners.
        val inlineAdFactory = getInlineAdFactory(context, placementId, getAdSizes(RECTANGLE_AD_WIDTH, RECTANGLE_AD_HEIGHT), listener)

        debug("Start fetching Rectangle[$placementId]")
        // The loaded view or the error reaches the caller through the factory listener built in
        // getInlineAdFactory, not through the listener passed here.
        inlineAdFactory.load(BaseInlineAdListener())
        // A null return means ads are disabled; otherwise the caller receives the factory that is
        // already loading.
        return inlineAdFactory
    }

    @JvmStatic
    fun getBannerAd(context: Context, placementId: String, listener: InlineAdLoadedListener): InlineAdFactory? {
        if (!isEnabled) return null
        val inlineAdFactory = getInlineAdFactory(context, placementId, getAdSizes(BANNER_AD_WIDTH, BANNER_AD_HEIGHT), listener)

        debug("Start fetching Banner[$placementId]")
        inlineAdFactory.load(BaseInlineAdListener())
        return inlineAdFactory
    }

    private fun getAdSizes(width: Int, height: Int): List<AdSize> {
        return listOf(AdSize(width, height))
    }

    private fun getInlineAdFactory(
        context: Context,
        placementId: String,
        adSizes: List<AdSize>,
        listener: InlineAdLoadedListener
    ) =
        InlineAdFactory(context, placementId, adSizes, object : InlineAdFactory.InlineAdFactoryListener {
            override fun onLoaded(factory: InlineAdFactory?, inlineAdView: InlineAdView?) {
                // A null view is only logged, and the caller's listener receives neither
                // onInlineAdLoaded nor onInlineAdError.
                if (inlineAdView == null) {
                    printAdLoadError(context, "VerizonAd(inline:$placementId) onLoaded: null")
                    return
                }
                uiHandler.post {
                    listener.onInlineAdLoaded(inlineAdView)
                }
            }

            override fun onError(factory: InlineAdFactory?, errorInfo: ErrorInfo?) {
                // errorInfo may be null, in which case the message shows "null".
                printAdLoadError(context, "VerizonAd(inline:$placementId) onError: $errorInfo")
                uiHandler.post {
                    listener.onInlineAdError()
                }
            }
        })

    @JvmStatic
    fun getInterstitialAd(context: Context, placementId: String, listener: InterstitialAdLoadedListener) {
        // Unlike the inline loaders this returns nothing, so a caller cannot tell a disabled
        // manager from a load in progress.
        if (!isEnabled) return
        val factory = InterstitialAdFactory(
            context, placementId,
            object : InterstitialAdFactory.InterstitialAdFactoryListener {
                override fun onLoaded(factory: InterstitialAdFactory?, interstitialAd: InterstitialAd?) {
                    // As with inline ads, a null result is logged and no listener method is
                    // called.
                    if (interstitialAd == null) {
                        printAdLoadError(context, "VerizonAd(interstitial) onLoaded: null")
                        return
                    }
                    uiHandler.post {
                        listener.onInterstitialAdLoaded(interstitialAd)
                    }
                }

                override fun onError(factory: InterstitialAdFactory?, errorInfo: ErrorInfo?) {
                    printAdLoadError(context, "VerizonAd(interstitial) onError: $errorInfo")
                    uiHandler.post {
                        listener.onInterstitialAdError()
                    }
                }
            })

        debug("Start fetching Interstitial[$placementId]")
        // The close event from the load listener is also moved onto the main thread before the
        // caller sees it.
        factory.load(BaseInterstitialAdListener {
            uiHandler.post { listener.onInterstitialAdClosed() }
        })
    }

    @JvmStatic
    fun destroyAdView(view: View) {
        // Views of any other type are left untouched.
        if (view is InlineAdView) {
            view.destroy()
        }
    }

    interface InlineAdLoadedListener {
        fun onInlineAdLoaded(inlineAdView: View)
        fun onInlineAdError()
    }

    interface InterstitialAdLoadedListener {
        fun onInterstitialAdLoaded(interstitialAd: InterstitialAd)
        fun onInterstitialAdClosed()
        fun onInterstitialAdError()
    }

    internal fun printAdLoadError(context: Context, message: String) {
        NewsLog.e(TAG, message)
    }

    /**
     * Builds the map handed to VASAds.setPrivacyData. For example, consent {iab=A, iabCCPA=B}
     * gives {gdpr={consentMap={iab=A}}, ccpa={us_privacy=B}}. ccpa is always present, even when
     * its value is null, and gdpr appears only when an iab value exists.
     */
    private fun toPrivacyData(consentRecord: ConsentRecord?): Map<String, Any?> {
        val consentMap: Map<String, String>? = consentRecord?.toMap()
        val privacyDataMap = HashMap<String, Any>()

        // isNullOrEmpty covers a null record, a missing iab key and an empty string, and gdpr is
        // skipped in all three cases.
        if (!consentMap?.get("iab").isNullOrEmpty()) {
            privacyDataMap["gdpr"] = mapOf(
                "consentMap" to mapOf(
                    "iab" to consentMap?.get("iab"))
            )
        }
        privacyDataMap["ccpa"] = mapOf(
            "us_privacy" to consentMap?.get("iabCCPA")
        )

        return privacyDataMap
    }

    private fun printDebugInformation(application: Application) {
    }
}
