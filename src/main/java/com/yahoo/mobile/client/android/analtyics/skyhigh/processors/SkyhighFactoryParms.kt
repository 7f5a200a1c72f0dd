package com.yahoo.mobile.client.android.analtyics.skyhigh.processors

import com.dratemex.mobile.client.android.unifiedplayer.ui.BuildConfig

/**
 * What the Skyhigh factories need to build client and Thunderball configs.
 */
data class SkyhighFactoryParms(
    val appName: String,
    val thunderballAdsEndpoint: String,
    val thunderballAdbreaksEndpoint: String,
    val skyhighNetworkPolicyConfig: SkyhighNetworkPolicyConfig,
    val networkHeaders: Map<String, String>,
    val region: String,
    val devType: String,
    val pbckt: String,
    val site: String,
    val vsdkVersion: String = BuildConfig.VSDK_VER,
    val asdkVer: String = BuildConfig.VSDK_VER,
    val os: String = "android"
)
