package com.yahoo.mobile.client.android.analtyics.skyhigh.processors

import android.content.Context
import com.dratemex.mobile.ad.client.network.NetworkPolicy
import com.dratemex.mobile.ad.client.network_okhttp.DefaultNetworkService

/**
 * The ad client's network service under the configured Skyhigh network policy.
 */
class SkyhighNetworkService(
    context: Context,
    private val networkPolicyConfig: SkyhighNetworkPolicyConfig
) : DefaultNetworkService(context) {
    override fun getNetworkPolicy(): NetworkPolicy = networkPolicyConfig
}
