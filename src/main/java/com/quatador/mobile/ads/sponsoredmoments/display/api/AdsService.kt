/*
 * Declares the Retrofit interface for the ad server's "offers" endpoint as three suspend POST
 * calls. All three send the same nine query parameters and the Cookie and User-Agent headers.
 * fetchAds sends no body, fetchAdsWithRequestBody adds a JSON Request body, and
 * fetchAdsWithPlacementConfig adds that body plus a Data-Context header. Retrofit generates the
 * implementation through create(), and each call returns the raw Response, so callers check the
 * status code and body themselves.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.api

import com.quatador.mobile.ads.sponsoredmoments.display.model.request.Request
import com.quatador.mobile.ads.sponsoredmoments.display.model.response.AdResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface AdsService {

    /**
     * @bundleId :bundle application id
     * @spaceId : publisher's space identifier
     * @placement: publisher placement id
     */
    @POST("offers")
    suspend fun fetchAds(
        @Query(BUNDLE_ID) bundleId: String,
        @Query(SPACE_ID) spaceId: String,
        @Query(PLACEMENT) placement: String,
        @Query(APP_VERSION_PARAM) appVersion: String,
        @Query(SDK_VERSION_PARAM) sdkVersion: String,
        @Query(DEVICE_PARAM) device: String,
        @Query(PLATFORM_PARAM) platform: String,
        @Query(ENV_PARAM) env: String,
        @Query(BUCKET_PARAM) bucket: String,
        @Header(COOKIE) cookie: String,
        @Header(USER_AGENT) userAgent: String
    ): Response<AdResponse>

    /**
     * The Content-Type is fixed here because this variant carries a body; the Retrofit instance's
     * Gson converter serializes the Request into that JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("offers")
    suspend fun fetchAdsWithPlacementConfig(
        @Query(BUNDLE_ID) bundleId: String,
        @Query(SPACE_ID) spaceId: String,
        @Query(PLACEMENT) placement: String,
        @Query(APP_VERSION_PARAM) appVersion: String,
        @Query(SDK_VERSION_PARAM) sdkVersion: String,
        @Query(DEVICE_PARAM) device: String,
        @Query(PLATFORM_PARAM) platform: String,
        @Query(ENV_PARAM) env: String,
        @Query(BUCKET_PARAM) bucket: String,
        @Header(COOKIE) cookie: String,
        @Header(USER_AGENT) userAgent: String,
        @Header(DATA_CONTEXT) privacyHeader: String,
        @Body request: Request
    ): Response<AdResponse>

    /**
     * This is the same request as fetchAdsWithPlacementConfig without the Data-Context header.
     */
    @Headers("Content-Type: application/json")
    @POST("offers")
    suspend fun fetchAdsWithRequestBody(
        @Query(BUNDLE_ID) bundleId: String,
        @Query(SPACE_ID) spaceId: String,
        @Query(PLACEMENT) placement: String,
        @Query(APP_VERSION_PARAM) appVersion: String,
        @Query(SDK_VERSION_PARAM) sdkVersion: String,
        @Query(DEVICE_PARAM) device: String,
        @Query(PLATFORM_PARAM) platform: String,
        @Query(ENV_PARAM) env: String,
        @Query(BUCKET_PARAM) bucket: String,
        @Header(COOKIE) cookie: String,
        @Header(USER_AGENT) userAgent: String,
        @Body request: Request
    ): Response<AdResponse>

    /**
     * BUNDLE_ID through PLACEMENT and the *_PARAM values are query keys, while COOKIE, USER_AGENT
     * and DATA_CONTEXT are HTTP header names. Changing any value changes the name sent on the
     * wire.
     */
    companion object {
        const val BUNDLE_ID = "bundleId"
        const val SPACE_ID = "spaceId"
        const val PLACEMENT = "placement"
        const val COOKIE = "Cookie"
        const val USER_AGENT = "User-Agent"
        const val DATA_CONTEXT = "Data-Context"
        const val APP_VERSION_PARAM = "appVersion"
        const val SDK_VERSION_PARAM = "sdkVersion"
        const val DEVICE_PARAM = "device"
        const val PLATFORM_PARAM = "platform"
        const val ENV_PARAM = "env"
        const val BUCKET_PARAM = "bucket"
    }
}
