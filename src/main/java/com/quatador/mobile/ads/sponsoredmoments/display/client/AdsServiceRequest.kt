/*
 * Holds the parameters for one ad request and runs it in the background, reporting the outcome to
 * a listener. Each makeServiceRequest call builds its own Gson, OkHttp client and Retrofit
 * instance. It fills a Request body from the page fields, the site attributes and a single
 * Placement, then calls fetchAdsWithPlacementConfig. A 2xx response with a body goes to
 * onResponse. HTTP errors, missing bodies and thrown exceptions are mapped to AdsServiceError
 * types and sent through notifyError. Callbacks run on an IO-dispatcher thread, so a listener that
 * touches UI has to switch threads itself.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.client

import com.google.gson.GsonBuilder
import com.quatador.mobile.ads.sponsoredmoments.display.api.AdsService
import com.quatador.mobile.ads.sponsoredmoments.display.model.request.Placement
import com.quatador.mobile.ads.sponsoredmoments.display.model.request.Request
import com.quatador.mobile.ads.sponsoredmoments.display.model.request.SiteAttributes
import com.quatador.mobile.ads.sponsoredmoments.display.model.response.AdResponse
import com.quatador.mobile.ads.sponsoredmoments.display.status.AdsServiceError
import com.yahoo.mobile.client.share.logging.Log

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * @cookie: user generate or generated cookie
 * @adsClientResponseListener: interface used to notify the ad request task receiving a response from the ads service.
 */
class AdsServiceRequest(
    val cookie: String,
    val bundleId: String,
    val spaceId: String,
    val userAgentString: String,
    val placement: String,
    val appVersion: String,
    val apiUrl: String,
    val sdkVersion: String,
    val device: String,
    val platform: String,
    val env: String,
    val bucket: String,
    val pageType: String?,
    val pageContentType: String?,
    val siteAttributes: SiteAttributes,
    val privacyHeader: String?,
    val adsClientResponseListener: IAdsClientResponseListener
) {
    /**
     * Receives the results of makeServiceRequest, called from a background IO thread rather than
     * the caller's thread.
     */
    interface IAdsClientResponseListener {
        fun onResponse(response: AdResponse)
        fun onError(error: AdsServiceError)
    }

    companion object {
        val TAG: String = AdsServiceRequest::class.java.simpleName

        /**
         * This is the header name given to redactHeader, so the logging interceptor masks the
         * cookie value.
         */
        const val COOKIE = "Cookie"
        const val LOCATION = "location"
        const val USER_AGENT = "User-Agent"
        const val OPT_PARAM_VALUE = "na"
        const val OPT_ENV_VALUE = "debug"
    }

    /**
     * Catching here stops an exception thrown by the listener from escaping the coroutine, where
     * the CoroutineExceptionHandler would otherwise call notifyError again.
     */
    fun notifyError(e: AdsServiceError) {
        try {
            adsClientResponseListener.onError(e)
        } catch (e: Exception) {
            Log.e(TAG, "Ads client error on handleAdsServiceResponse: ${e.message}")
        }
    }

    fun makeServiceRequest() {
        // Catches any exception the coroutine does not handle itself and reports it as
        // SERVICE_REQUEST_ERROR. Examples are a network IOException from the suspend call or a bad
        // base URL.
        val handler = CoroutineExceptionHandler { _, exception ->
            val e = AdsServiceError(AdsServiceError.Type.SERVICE_REQUEST_ERROR, "Ads Service Error")
            notifyError(e)
            Log.e(TAG, "Ads client connection error on makeAdsServiceRequest: ${exception.localizedMessage}")
        }
        // makeServiceRequest returns at once. This scope is tied to no caller, so nothing in this
        // class cancels an in-flight request.
        CoroutineScope(Dispatchers.IO + handler).launch {
            val gson = GsonBuilder().setLenient().create()
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            // At BODY level the interceptor logs headers and full bodies of both the request and
            // the response.
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            // keep the user's cookie out of the request log
            httpLoggingInterceptor.redactHeader(COOKIE)
            val okHttpClient = OkHttpClient.Builder()

            okHttpClient.addInterceptor(httpLoggingInterceptor)

            // Retrofit's baseUrl throws IllegalArgumentException unless apiUrl is a valid URL
            // ending in "/". The handler above reports that as SERVICE_REQUEST_ERROR.
            val retrofit = Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient.build())
                .build()
            val request = Request()
            // pageType and pageContentType are assigned only when non-null; otherwise the values
            // set by Request() stay.
            this@AdsServiceRequest.pageType?.let {
                request.pageType = it
            }
            this@AdsServiceRequest.pageContentType?.let {
                request.pageContentType = it
            }
            request.siteAttributes = siteAttributes
            val placementItem = Placement()
            placementItem.name = placement
            // The body always carries exactly one placement, whose name matches the placement
            // query parameter.
            request.placements = mutableListOf(placementItem)
            // A null privacyHeader is sent as an empty Data-Context value, because the interface
            // parameter is non-null.
            val adResponse =
                retrofit.create(AdsService::class.java).fetchAdsWithPlacementConfig(
                    bundleId,
                    spaceId,
                    placement,
                    appVersion,
                    sdkVersion,
                    device,
                    platform,
                    env,
                    bucket,
                    cookie,
                    userAgentString,
                    privacyHeader ?: "",
                    request
                )
            if (adResponse.isSuccessful) {
                try {
                    // On a 2xx status with no body, for example 204, the !! throws. The catch
                    // below turns that into OTHER_ERROR.
                    val response: AdResponse = adResponse.body()!!
                    val httpcode: Int = adResponse.code()
                    if (adResponse.isSuccessful) {
                        adsClientResponseListener.onResponse(response)
                    } else {
                        val errorType: AdsServiceError.Type = when (httpcode) {
                            400, 404 -> AdsServiceError.Type.SERVICE_REQUEST_ERROR
                            500, 502 -> AdsServiceError.Type.SERVICE_INTERNAL_ERROR
                            else -> AdsServiceError.Type.OTHER_ERROR
                        }
                        notifyError(AdsServiceError(errorType, "Ads Service Error"))
                    }
                } catch (e: Exception) {
                    // This is also reached if onResponse itself throws, so a listener can receive
                    // onResponse followed by onError.
                    notifyError(AdsServiceError(AdsServiceError.Type.OTHER_ERROR, "Ads Service Unkown Error"))
                    Log.e(TAG, "Promotion client error on handleAdsServiceResponse: ${e.message}")
                }
            } else {
                // Every non-2xx status lands here; codes not mapped below are SERVICE_CONNECTION_ERROR.
                val errorType: AdsServiceError.Type = when (adResponse.code()) {
                    // For example, 404 maps to SERVICE_REQUEST_ERROR, 502 maps to
                    // SERVICE_INTERNAL_ERROR, and 503 falls to the else branch.
                    400, 404 -> AdsServiceError.Type.SERVICE_REQUEST_ERROR
                    500, 502 -> AdsServiceError.Type.SERVICE_INTERNAL_ERROR
                    else -> AdsServiceError.Type.SERVICE_CONNECTION_ERROR
                }
                val e = AdsServiceError(errorType, "Ads Service Error")
                notifyError(e)
            }
        }
    }
}
