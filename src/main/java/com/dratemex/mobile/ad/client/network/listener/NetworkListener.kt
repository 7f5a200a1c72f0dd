/*
 * Receives the outcome of an asynchronous request: a status code and typed result on success, or
 * an error code and message on failure, each with stats.
 */
package com.dratemex.mobile.ad.client.network.listener

import com.dratemex.mobile.ad.client.network.model.NetworkStats

/**
 * Result of an asynchronous request.
 */
interface NetworkListener<T> {
    fun onSuccess(statusCode: Int, result: T, networkStats: NetworkStats)
    fun onError(errorCode: Int, message: String, networkStats: NetworkStats)
}
