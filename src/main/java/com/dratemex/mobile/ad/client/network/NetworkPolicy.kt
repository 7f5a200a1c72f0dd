package com.dratemex.mobile.ad.client.network

/**
 * Retry and timeout settings of a [NetworkService].
 */
interface NetworkPolicy {
    fun getMaxRetries(): Int
    fun getConnectTimeOutMs(): Long
    fun getReadTimeOutMs(): Long
}
