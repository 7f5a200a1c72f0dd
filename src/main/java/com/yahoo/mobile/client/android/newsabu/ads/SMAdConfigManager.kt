/*
 * Wraps the sponsored-moments ad SDK behind a lazily created singleton. setupSMAdConfig registers
 * the SDK manager with the application context, a one-entry ad-unit queue and several ad types
 * switched off. getPlacementConfig builds a vertical placement config for the same ad-unit string.
 * It returns an initialised SMAdPlacement only when SMAdManager's canAdBeShown allows it, and null
 * otherwise.
 */
package com.yahoo.mobile.client.android.newsabu.ads

import android.content.Context
import android.view.ViewGroup
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdManagerConfig
import com.quatador.mobile.ads.sponsoredmoments.config.SMAdPlacementConfig
import com.quatador.mobile.ads.sponsoredmoments.manager.SMAdManager
import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdPlacement
import com.yahoo.mobile.common.util.NewsLog
import org.json.JSONArray
import org.json.JSONObject

class SMAdConfigManager private constructor() {

    companion object {
        private const val TAG = "SMAdConfigManager"

        private lateinit var instance: SMAdConfigManager

        @JvmStatic
        fun getInstance(): SMAdConfigManager {
            // Creates the instance on the first call; every later call returns that same object.
            if (!::instance.isInitialized) {
                instance =
                        SMAdConfigManager()
            }
            return instance
        }
    }

    /**
     * Resolved from SMAdManager.getInstance() on first use; only setupSMAdConfig reads this field,
     * while getPlacementConfig calls getInstance() directly.
     */
    private val smAdManager: SMAdManager by lazy { SMAdManager.getInstance() }

    fun getPlacementConfig(
        context: Context,
        smAdPlacementCallback: SMAdPlacementConfig.ISMAdPlacementCallback?
    ): SMAdPlacement? {
        val smAdPlacementConfigBuilder = SMAdPlacementConfig.Builder()
        // Built on every call before the canAdBeShown check, so when null is returned the callback
        // sits on a config that is simply dropped.
        val smAdPlacementConfig = smAdPlacementConfigBuilder
                .isHorizontal(false)
                .setYOffset(0)
                .setAdPosition(0)
                .setAdPlacementCallback(smAdPlacementCallback)
                .setCTAMarginParams(ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .setAdUnitString("aunewsapp-mobile-app-production-Android-moments")
                .setCTAAnimate(true)
                .setAutoplayOverride(false)
                .setEnableMuteUnMute(true)
                .setUseLayoutParams(false)
                .createAdPlacementConfig()

        if (SMAdManager.getInstance().canAdBeShown()) {
            val smAdPlacement = SMAdPlacement(context)
            smAdPlacement.init(smAdPlacementConfig)
            return smAdPlacement
        } else {
            // Callers must handle null here, because no placement is created when ads cannot be
            // shown.
            NewsLog.e(TAG, "getPlacementConfig null")
            return null
        }
    }

    fun setupSMAdConfig(context: Context) {
        val adUnitConfig: JSONObject
        // Builds {"sponsored_moments_ad_queue_configuration": [{"adUnitName": ...,
        // "adRequestCount": 3}]}, a one-entry array that is passed to setAdUnitQueueConfiguration
        // below.
        val queueBuilder = JSONObject()
        val adUnitNameList = JSONArray()
        adUnitConfig = JSONObject()
        adUnitConfig.put("adUnitName", "aunewsapp-mobile-app-production-Android-moments")
        adUnitConfig.put("adRequestCount", 3)
        adUnitNameList.put(adUnitConfig)
        queueBuilder.put("sponsored_moments_ad_queue_configuration", adUnitNameList)

        val smAdManagerConfigBuilder = SMAdManagerConfig.Builder("aunewsapp-mobile-app-production-Android-moments")
        val smAdManagerConfig = smAdManagerConfigBuilder
                .setThrottlingTimeLimit(5)
                .enableDynamicMomentsAd(false)
                .enable360Ad(false)
                .enableFlashSale(false)
                .enablePlayableMoments(false)
                .enableConfigListener(true)
                .setAdUnitQueueConfiguration(queueBuilder)
                .createSMAdManagerConfig()

        // Passes the application context, not the caller's context, to the SDK.
        smAdManager.setupWithConfig(context.applicationContext, smAdManagerConfig)

    }
}
