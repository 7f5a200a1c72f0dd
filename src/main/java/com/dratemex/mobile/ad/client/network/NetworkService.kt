package com.dratemex.mobile.ad.client.network

import android.os.CancellationSignal
import com.dratemex.mobile.ad.client.network.listener.NetworkListener
import com.dratemex.mobile.ad.client.network.model.NetworkRequest

/**
 * Http requests of the ad client.
 */
interface NetworkService {
    /**
     * Performs a GET and returns the HTTP status code (0 when the call fails).
     */
    fun executeGetSync(networkRequest: NetworkRequest, cancellationSignal: CancellationSignal): Int

    /**
     * Posts the request's JSON body and reports the result to [networkListener].
     */
    fun executeJsonPostAsync(
        networkRequest: NetworkRequest,
        networkListener: NetworkListener<String>,
        cancellationSignal: CancellationSignal
    )

    fun getNetworkPolicy(): NetworkPolicy
}
