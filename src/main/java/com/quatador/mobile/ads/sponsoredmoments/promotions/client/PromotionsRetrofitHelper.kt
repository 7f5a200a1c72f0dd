/*
 * Builds Retrofit instances on an OkHttp client with 30-second timeouts, retry on connection
 * failure, an optional telemetry interceptor and TrustKit pinning for the base URL's host. Pinning
 * is controlled by a flag held on this singleton and on by default.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.client

import com.datatheorem.android.trustkit.TrustKit
import com.quatador.mobile.ads.sponsoredmoments.promotions.interceptor.PromotionsNetworkInterceptor
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PromotionsRetrofitHelper {

    /**
     * Read only when retrofit builds a client, so a change affects later builds, not clients
     * already built.
     */
    private var sslPinningEnabled = true

    fun retrofit(
        baseUrl: String,
        telemetryLogInterceptor: Boolean = true
    ): Retrofit {
        val domain = URL(baseUrl).host
        val httpClientBuilder = OkHttpClient.Builder()
        if (telemetryLogInterceptor) {
            httpClientBuilder.addInterceptor(PromotionsNetworkInterceptor.create())
        }
        if (sslPinningEnabled) {
            httpClientBuilder.sslSocketFactory(
                TrustKit.getInstance()
                    .getSSLSocketFactory(domain), TrustKit.getInstance()
                    .getTrustManager(domain)
            )
        }
        httpClientBuilder.retryOnConnectionFailure(true)
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS)
        httpClientBuilder.writeTimeout(30, TimeUnit.SECONDS)
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        val okHttpClient = httpClientBuilder.build()
        // Uses Gson's default strict parsing, unlike the lenient instance in PromotionsRequest.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun setSSLPinningEnabled(enabled: Boolean) {
        sslPinningEnabled = enabled
    }
}
