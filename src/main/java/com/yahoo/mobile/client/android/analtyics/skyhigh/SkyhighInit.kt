/*
 * Builds the ad client's settings from the video configuration and feature flags, then installs
 * them into shared static slots once ads can be resolved. When the resolver listener fires,
 * onSkyhighAdsDelegateResolved builds the parameter bundle and init hands it on: it stores it in
 * the factory, then sets the VAST and BATS event processors and the PAL loader wrapper on the
 * delegate. Building the parameters requires the feature manager to have finished configuring;
 * otherwise an IllegalStateException propagates out of the callback. One user agent template feeds
 * both the request headers and the VAST processor.
 */
package com.yahoo.mobile.client.android.analtyics.skyhigh

import android.content.Context
import android.os.Build
import android.util.Log
import com.dratemex.mobile.ad.client.extensions.TAG
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.sapiMediaItemResponseItems.SapiMediaItemResponse
import com.dratemex.mobile.client.android.sapiMediaItemProvider.pal.PalLoaderWrapper
import com.dratemex.mobile.client.android.sapiMediaItemProvider.skyhigh.SkyhighAdsDelegate
import com.dratemex.mobile.client.android.videoconfig.OathVideoConfig
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager
import com.yahoo.mobile.client.android.analtyics.skyhigh.processors.BatsEventProcessorImpl
import com.yahoo.mobile.client.android.analtyics.skyhigh.processors.SkyhighFactoryImpl
import com.yahoo.mobile.client.android.analtyics.skyhigh.processors.SkyhighFactoryParms
import com.yahoo.mobile.client.android.analtyics.skyhigh.processors.SkyhighNetworkPolicyConfig
import com.yahoo.mobile.client.android.analtyics.skyhigh.processors.VastEventProcessorImpl
import com.yahoo.mobile.client.android.yvideosdk.analytics.SnoopyManager

class SkyhighInit (
        val context: Context,
        val featureManager: FeatureManager,
        val snoopyManager: SnoopyManager,
        val oathVideoConfig: OathVideoConfig,
        var _palLoaderWrapper: PalLoaderWrapper
) : SapiMediaItemResponse.SkyhighAdsDelegateResolverListener {

    /**
     * Setting this only changes the stored wrapper; the delegate keeps the wrapper copied at the
     * last init until init runs again.
     */
    var palLoaderWrapper: PalLoaderWrapper
        get() = _palLoaderWrapper
        set(palLoaderWrapperVal) {
            _palLoaderWrapper = palLoaderWrapperVal
        }

    fun init(skyhighInitParms: SkyhighInitParms) {

        // Stores the parameters statically and registers the factory on the delegate; the model
        // factories' config builders read these parameters later and fail if this has not run.
        SkyhighFactoryImpl.initialize(context, skyhighInitParms.skyhighFactoryParms)

        SkyhighAdsDelegate.vastEventProcessor = VastEventProcessorImpl(context, getUserAgent(oathVideoConfig.devType))

        SkyhighAdsDelegate.batsEventProcessor = BatsEventProcessorImpl(skyhighInitParms.snoopyManager)

        SkyhighAdsDelegate.palLoaderWrapperFromSkyHighInit = palLoaderWrapper

        Log.d(TAG, "Initialized Skyhigh: $skyhighInitParms")
    }

    override fun onSkyhighAdsDelegateResolved() {
        init(createSkyhighInitParms())
    }

    private fun createSkyhighInitParms(): SkyhighInitParms {
        val skyhighFactoryParms = createSkyhighFactoryParms(oathVideoConfig.site, oathVideoConfig.devType)
        return SkyhighInitParms(snoopyManager, skyhighFactoryParms)
    }

    private fun createSkyhighFactoryParms(appName: String, devType: String): SkyhighFactoryParms {
        // Fails fast so no endpoint, timeout or template value is read while configuration is
        // unfinished.
        if (!featureManager.isConfigFinished)
        {
            throw IllegalStateException("Cannot initialize as feature manager is not finished configuring")
        }
        // The User-Agent comes from the same template as the VAST processor's, so ad requests and
        // VAST events share one identity; the cookie is taken from the video config as is.
        val headers = mapOf(
            "User-Agent" to getUserAgent(devType),
            "Cookie" to oathVideoConfig.cookieHeader
        )

        val thunderballBreaksEndpoint = featureManager.thunderballBreaksEndpoint

        val thunderballAdsEndpoint = featureManager.thunderballAdsEndpoint

        val skyhighNetworkPolicyConfig = getSkyhighNetworkPolicyConfig()

        val region = oathVideoConfig.region
        val devTyp = oathVideoConfig.devType
        val playerBucket = oathVideoConfig.playerBucket

        return SkyhighFactoryParms(
            appName,
            thunderballAdsEndpoint,
            thunderballBreaksEndpoint,
            skyhighNetworkPolicyConfig,
            headers,
            region, devTyp, playerBucket, appName
        )
    }

    private fun getSkyhighNetworkPolicyConfig(): SkyhighNetworkPolicyConfig {
        return SkyhighNetworkPolicyConfig(
                featureManager.networkPolicyMaxRetries,
                featureManager.networkPolicyConnectTimeoutMS,
                featureManager.networkPolicyReadTimeoutMS)
    }

    // Fills the configured user agent template with the device description and a "Mobile" marker for non-tablets
    private fun getUserAgent(devType: String): String {
        // For example, devType "phone" fills the second slot with "Mobile", while "tablet" or any
        // value containing it fills it with an empty string; the first slot gets the OS release,
        // model and device joined by "; ".
        return String.format(featureManager.newSapiUserAgent, Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + Build.DEVICE,
            if (devType.contains("tablet")) "" else "Mobile")
    }
}
