package com.yahoo.mobile.client.android.analtyics.skyhigh.processors

import com.dratemex.mobile.ad.client.network.NetworkPolicy

/**
 * Retry and timeout settings of the Skyhigh network calls, from the remote feature config.
 */
data class SkyhighNetworkPolicyConfig(
    val retries: Int,
    val connectTimeoutMillis: Long,
    val readTimeoutMillis: Long
) : NetworkPolicy {
    override fun getMaxRetries(): Int = retries
    override fun getConnectTimeOutMs(): Long = connectTimeoutMillis
    override fun getReadTimeOutMs(): Long = readTimeoutMillis
}
