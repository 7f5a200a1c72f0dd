package com.yahoo.canvass.common.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps connections to the comments server open for reuse between the SDK's frequent polls.
 */
class ConnectionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Connection", "keep-alive").build())
}
