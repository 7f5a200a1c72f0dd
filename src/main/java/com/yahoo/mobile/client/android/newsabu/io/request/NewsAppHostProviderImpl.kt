/*
 * Resolves each supported type code to a fixed host configuration. Codes 0, 3 and 7 share one
 * host. Codes 2 and 6 use plain HTTP on port 4080. Code 10 adds a custom user agent. All other
 * listed codes keep the HTTPS and port defaults.
 */
package com.yahoo.mobile.client.android.newsabu.io.request

import android.os.Build

class NewsAppHostProviderImpl : NewsAppHostProvider {

    override fun getHostConfig(type: Int): NewsAppHostProvider.JsonHttpClientConfig {
        return when (type) {
            0 -> {
                NewsAppHostProvider.JsonHttpClientConfig("stream-api.example")
            }
            3 -> {
                NewsAppHostProvider.JsonHttpClientConfig("stream-api.example")
            }
            5 -> {
                NewsAppHostProvider.JsonHttpClientConfig("tw-stream-api.example")
            }
            9 -> {
                NewsAppHostProvider.JsonHttpClientConfig("ncp-gateway.example")
            }
            6 -> {
                NewsAppHostProvider.JsonHttpClientConfig("internal-stream.example", port = 4080, isHttps = false)
            }
            2 -> {
                NewsAppHostProvider.JsonHttpClientConfig(
                    "hk-smartcontent.example", port = 4080, isHttps = false
                )
            }
            7 -> {
                NewsAppHostProvider.JsonHttpClientConfig("stream-api.example")
            }
            // Card news and likes.
            8 -> {
                NewsAppHostProvider.JsonHttpClientConfig("card-api.example")
            }
            10 -> {
                // The user agent ends with the device's SDK level, read at run time; on SDK 33 it
                // ends in "/Android/33".
                NewsAppHostProvider.JsonHttpClientConfig(
                    "tw-gateway.example", customUserAgent = "aunews/356112194/Android/${Build.VERSION.SDK_INT}"
                )
            }
            else -> {
                // Any unlisted code throws instead of falling back to a default host, so callers
                // must pass one of the codes above.
                throw IllegalArgumentException("wrong type $type to NewsAppHostProvider")
            }
        }
    }

}
