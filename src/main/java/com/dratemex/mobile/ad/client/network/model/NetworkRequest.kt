/*
 * Holds an HTTP request's URL, headers, optional body text and query parameters for the network
 * service.
 */
package com.dratemex.mobile.ad.client.network.model

data class NetworkRequest(
    val url: String,
    val headers: Map<String, String> = emptyMap(),
    val data: String? = null,
    val queryParams:Map<String,String> = emptyMap()
) {
    override fun toString(): String {
        return  "NetworkRequest(url=$url, headers=$headers, data=$data, queryParams=$queryParams)"
    }
}
