package com.dratemex.mobile.client.android.unifiedplayer

import android.content.Context
import android.util.Log

import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.om.OMSDK
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager

/**
 * Initializes OMSDK using the given FeatureManager.
 *
 * Makes sure OMSDK initialize is called only once.
 */
class OMSDKInitializer {

    var isOMSDKInitialized = false

    // Whether the OMSDK class is on the classpath.
    var isOMSDKProvided = InnerInitializer.isOMSDKClassProvided()

    /**
     * Set in finally, so a failed attempt also blocks any later retry.
     */
    var wasOneTimeInitializationInvoked = false

    /**
     * Synchronized on INSTANCE, so concurrent callers cannot both pass the one-time check.
     */
    @Synchronized fun initialize(featureManager: FeatureManager,context: Context, siteId: String, logWarning: LogWarning) {
        if (wasOneTimeInitializationInvoked) {
            Log.d(TAG, "skipping initialize as already attempted")
            return
        }

        try {
            val init = InnerInitializer(featureManager, context, siteId, logWarning)
            isOMSDKInitialized = init.innerInitialize()

        } catch (e: Exception) {
            TinyLoggerBase.logE(TAG, "unexpected error initializing omsdk", e)
            logWarning.logWarning(siteId, "$e Unable to load OMSDK", "37")
        } finally {
            wasOneTimeInitializationInvoked = true
        }
    }

    /**
     * An integer that represents the status of OMSDK
     *
     * 2 - OK to activate.
     * 1 - Already activated.
     * 0 - Library missing. Not usable
     */
    fun getOMStatus(): Int {
        // Order matters: a missing library gives 0 even if other flags are set. Provided but not
        // initialized gives 2.
        return when {
            !isOMSDKProvided -> 0
            isOMSDKActive() -> 1
            else -> 2
        }
    }

    /**
     * Short-circuit evaluation means OMSDK.isActivated is never called when the class is absent.
     */
    fun isOMSDKActive() = isOMSDKProvided && isOMSDKInitialized && OMSDK.isActivated()

    private constructor() {}

    companion object {
        const val TAG = "OMSDKInitializer"
        val INSTANCE = OMSDKInitializer()
        val wasOneTimeInitializationInvoked: Boolean
            get() = INSTANCE.wasOneTimeInitializationInvoked

        fun isOMSDKActive() = INSTANCE.isOMSDKActive()
    }
}
