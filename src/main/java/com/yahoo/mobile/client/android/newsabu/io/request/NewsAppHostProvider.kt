/*
 * Maps an integer type code to connection settings. The settings record turns a host, port, scheme
 * and optional user agent into a JsonHttpClient.
 */
package com.yahoo.mobile.client.android.newsabu.io.request

import com.yahoo.mobile.common.http.JsonHttpClient

interface NewsAppHostProvider {
    fun getHostConfig(type: Int): JsonHttpClientConfig

    data class JsonHttpClientConfig @JvmOverloads constructor(
        val host: String,
        val port: Int = -1,
        val isHttps: Boolean = true,
        val customUserAgent: String? = null,
    ) {
        fun createJsonHttpClient(): JsonHttpClient {

            val jsonClient = JsonHttpClient(host, port, isHttps)

            // init runs only when a custom user agent is set; otherwise the client is returned
            // with no init call.
            customUserAgent?.let {
                jsonClient.init(customUserAgent)
            }

            return jsonClient
        }
    }
}
