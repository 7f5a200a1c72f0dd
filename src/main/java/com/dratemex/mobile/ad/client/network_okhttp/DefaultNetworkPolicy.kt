package com.dratemex.mobile.ad.client.network_okhttp

import com.dratemex.mobile.ad.client.network.NetworkPolicy

/**
 * Policy used when none is configured: three attempts on 429, ten-second timeouts.
 */
open class DefaultNetworkPolicy(
    private val maxRetries: Int = 3,
    private val connectTimeOutMs: Long = 10_000L,
    private val readTimeOutMs: Long = 10_000L
) : NetworkPolicy {
    override fun getMaxRetries(): Int = maxRetries
    override fun getConnectTimeOutMs(): Long = connectTimeOutMs
    override fun getReadTimeOutMs(): Long = readTimeOutMs
}
