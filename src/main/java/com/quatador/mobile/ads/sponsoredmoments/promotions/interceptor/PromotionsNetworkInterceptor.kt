/*
 * Times each request through the OkHttp chain and logs its url, status code and elapsed
 * milliseconds at debug level.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.interceptor

import com.yahoo.mobile.client.share.logging.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each promotions call's url, status and time taken.
 */
class PromotionsNetworkInterceptor private constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        // If proceed throws, nothing is logged and the exception passes to the caller.
        val response = chain.proceed(request)
        Log.d(TAG, "${request.url} -> ${response.code} in ${System.currentTimeMillis() - start} ms")
        return response
    }

    companion object {
        private const val TAG = "PromotionsNetwork"

        /**
         * The only way to get an instance, since the constructor is private.
         */
        fun create(): PromotionsNetworkInterceptor = PromotionsNetworkInterceptor()
    }
}
