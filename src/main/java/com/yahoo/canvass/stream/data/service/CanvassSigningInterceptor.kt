/*
 * Applies the parent SigningInterceptor's OAuth signing only to requests whose URL string starts
 * with allowedUrl; all others proceed unsigned.
 */
package com.yahoo.canvass.stream.data.service

import okhttp3.Interceptor
import okhttp3.Response
import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer
import se.akerfeldt.okhttp.signpost.SigningInterceptor

class CanvassSigningInterceptor internal constructor(private val allowedUrl: String, consumer: OkHttpOAuthConsumer) : SigningInterceptor(consumer) {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        if(!request.url.toString().startsWith(allowedUrl)) {
            return chain.proceed(request)
        }

        // Delegates to SigningInterceptor, which signs with the given consumer.
        return super.intercept(chain)
    }
}
