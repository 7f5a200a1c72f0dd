/*
 * Declares the Retrofit calls that fetch promotion offers for a placement. The parsed body comes
 * back wrapped in a Response, so HTTP error codes reach the caller instead of being thrown.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.api

import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Monalixa
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Promotions service: the offers for one placement, or a preview from a given request url.
 */
interface PromotionsService {

    /**
     * Resolved against the client's base url; each argument becomes a query parameter or header
     * named by the constants below.
     */
    @GET("promotions")
    suspend fun getPromotions(
        @Query(BUNDLE_ID) bundleId: String,
        @Query(PLACEMENT) placement: String,
        @Query(APP_VERSION_PARAM) appVersion: String,
        @Query(SDK_VERSION_PARAM) sdkVersion: String,
        @Query(BUCKET_PARAM) bucket: String,
        @Query(SHOW_TEST_PARAM) showTest: Boolean,
        @Query(PAGE_CONTEXT_PARAM) pageContext: String,
        @Header(COOKIE) cookie: String,
        @Header(USER_AGENT) userAgent: String
    ): Response<Monalixa>

    @GET
    suspend fun getPromotionsPreview(
        @Query(BUNDLE_ID) bundleId: String,
        @Query(PLACEMENT) placement: String,
        @Query(APP_VERSION_PARAM) appVersion: String,
        @Query(SDK_VERSION_PARAM) sdkVersion: String,
        @Query(BUCKET_PARAM) bucket: String,
        @Query(SHOW_TEST_PARAM) showTest: Boolean,
        @Query(PAGE_CONTEXT_PARAM) pageContext: String,
        @Header(COOKIE) cookie: String,
        @Header(USER_AGENT) userAgent: String,
        @Url requestUrl: String
    ): Response<Monalixa>

    /**
     * Query names plus the Cookie and User-Agent header names shared by both calls; changing one
     * changes what the server receives.
     */
    companion object {
        const val BUNDLE_ID = "bundleId"
        const val PLACEMENT = "placement"
        const val COOKIE = "Cookie"
        const val USER_AGENT = "User-Agent"
        const val APP_VERSION_PARAM = "appVersion"
        const val SDK_VERSION_PARAM = "sdkVersion"
        const val BUCKET_PARAM = "bucket"
        const val SHOW_TEST_PARAM = "showTest"
        const val PAGE_CONTEXT_PARAM = "pageContext"
    }
}
