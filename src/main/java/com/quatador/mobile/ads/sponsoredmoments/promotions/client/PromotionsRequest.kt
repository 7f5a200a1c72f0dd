/*
 * Fetches promotions from the remote service on a background coroutine and reports the outcome to
 * a listener. makePromotionsServiceRequest builds a Retrofit client, with optional pinning, and
 * calls the preview endpoint or the regular endpoint depending on requestUrl. It then sends a
 * non-empty result to onResponse or maps the failure to a typed PromotionServiceError. Every
 * failure path, including exceptions caught by the coroutine exception handler, goes through
 * notifyFailure. Listener callbacks run on the IO dispatcher, not on the caller's thread.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.client

import com.datatheorem.android.trustkit.TrustKit
import com.google.gson.GsonBuilder
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil
import com.quatador.mobile.ads.sponsoredmoments.promotions.api.PromotionsService
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Monalixa
import com.quatador.mobile.ads.sponsoredmoments.promotions.status.PromotionServiceError
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils
import com.quatador.mobile.analytics.Config
import com.yahoo.mobile.client.share.logging.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.URL

class PromotionsRequest(

    val cookie: String,
    val applicationId: String,
    val bundleId: String,
    val userAgentString: String,
    val placement: String,
    val appVersion: String,
    val apiUrl: String,
    val sdkVersion: String,
    val device: String,
    val platform: String,
    val bucket: String,
    val optionalFeilds: MutableMap<String, Any>,
    val enableSSLPinning: Boolean,
    val showTest: Boolean,
    val pageConext: String,
    val requestUrl: String?,

    val promotionsClientResponseListener: IPromotionsClientResponseListener
) {

    companion object {
        val TAG: String = PromotionsRequest::class.java.simpleName

        const val REQUEST_TIMEOUT = 10L
        const val READ_TIMEOUT = 10L
        const val DEFAULT_RETRIES = 3
        const val USER_AGENT = "User-Agent"
        const val COOKIE = "Cookie"
        const val OPT_PARAM_VALUE = "na"
        const val OPT_ENV_VALUE = "debug"
    }

    /**
     * Both methods are called from the IO coroutine. onError can follow onResponse when onResponse
     * throws, because that exception lands in the same catch block.
     */
    interface IPromotionsClientResponseListener {

        fun onResponse(response: Monalixa)

        fun onError(error: PromotionServiceError)

    }

    /**
     * The listener is called before the analytics event, so an exception in onError skips the
     * event. The try block logs and swallows any exception, so a failing listener cannot escape
     * into the coroutine or its exception handler.
     */
    private fun notifyFailure(placement: String?, error: PromotionServiceError) {
        try {
            promotionsClientResponseListener.onError(error)
            MiscUtils.logOAPromotionsEvent(
                TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_FETCH_FAILED,
                Config.EventTrigger.UNCATEGORIZED, placement, null
            )

        } catch (e: Exception) {
            Log.e(TAG, "Promotions client error on handlePromotionsServiceResponse: ${e.message}")

        }
    }

    fun makePromotionsServiceRequest() {

        // Catches anything the launch body does not catch itself, such as a malformed apiUrl, a
        // TrustKit failure or a network IOException from the service call. Each of these is
        // reported as SERVICE_REQUEST_ERROR.
        val errHandler = CoroutineExceptionHandler { _, ex ->
            run {

                val error = PromotionServiceError(
                    PromotionServiceError.Type.SERVICE_REQUEST_ERROR,
                    "Promotions Service Error"
                )
                notifyFailure(placement, error)
                Log.e(
                    TAG,
                    "Promotions client connection error on makePromotionsServiceRequest: ${ex.localizedMessage}"
                )
            }
        }

        // A new scope is created on every call and no reference to it is kept, so the caller
        // cannot cancel the request. launch returns at once and the rest of the method runs
        // without waiting.
        CoroutineScope(Dispatchers.IO + errHandler).launch {
            // Lenient parsing lets Gson accept slightly malformed JSON instead of throwing.
            val gson = GsonBuilder()
                .setLenient()
                .create()
            val retrofit = Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .apply {
                    // With pinning on, the client pins the API host through TrustKit, which must
                    // already be initialized, or getInstance throws into errHandler.
                    if (enableSSLPinning) {
                        // Pinning is keyed by host only, so the scheme, port and path of apiUrl do
                        // not affect which pins apply.
                        val domain = URL(apiUrl).host
                        client(OkHttpClient.Builder().sslSocketFactory(
                            TrustKit.getInstance().getSSLSocketFactory(domain),
                            TrustKit.getInstance().getTrustManager(domain)).build())
                    }
                }
                .build()
            val service: PromotionsService = retrofit.create(
                PromotionsService::class.java
            )
            // A non-null requestUrl selects the preview endpoint and is passed to it as the last
            // argument. Otherwise the regular endpoint gets the same parameters without it.
            val promotionsServiceResponse = if (requestUrl != null) {
                service.getPromotionsPreview(
                    bundleId,
                    placement,
                    appVersion,
                    sdkVersion,
                    bucket,
                    showTest,
                    pageConext,
                    cookie,
                    userAgentString, requestUrl)
            } else {
                service.getPromotions(
                    bundleId,
                    placement,
                    appVersion,
                    sdkVersion,
                    bucket,
                    showTest,
                    pageConext,
                    cookie,
                    userAgentString)
            }
            // isSuccessful covers only 2xx codes. Every other code falls through to the status
            // mapping below.
            if (promotionsServiceResponse.isSuccessful) {
                try {
                    // A successful response with no body makes the !! throw, which the catch below
                    // reports as OTHER_ERROR.
                    val promotionResponse = promotionsServiceResponse.body()!!
                    val promotionResponseData = promotionResponse.data
                    if (!promotionResponseData.isEmpty()) {
                        promotionsClientResponseListener.onResponse(promotionResponse)
                    } else {
                        val error = PromotionServiceError(
                            PromotionServiceError.Type.SERVICE_EMPTY_RESPONSE_ERROR,
                            "Empty Promotion Response Error"
                        )
                        notifyFailure(placement, error)
                    }
                } catch (e: Exception) {
                    val error = PromotionServiceError(
                        PromotionServiceError.Type.OTHER_ERROR,
                        "Promotions Service Unknown Error"
                    )
                    notifyFailure(placement, error)
                    Log.e(
                        TAG,
                        "Promotion client error on handlePromotionsServiceResponse: ${e.message}"
                    )

                }
            } else {
                // Only six codes are mapped explicitly. For example, 404 gives
                // SERVICE_REQUEST_ERROR, 401 gives SERVICE_AUTH_ERROR, and 503 gives OTHER_ERROR
                // because only 500 and 502 count as internal errors.
                val type = when (promotionsServiceResponse.code()) {
                    400 -> PromotionServiceError.Type.SERVICE_REQUEST_ERROR
                    404 -> PromotionServiceError.Type.SERVICE_REQUEST_ERROR
                    403 -> PromotionServiceError.Type.SERVICE_AUTH_ERROR
                    401 -> PromotionServiceError.Type.SERVICE_AUTH_ERROR
                    500 -> PromotionServiceError.Type.SERVICE_INTERNAL_ERROR
                    502 -> PromotionServiceError.Type.SERVICE_INTERNAL_ERROR
                    else -> PromotionServiceError.Type.OTHER_ERROR
                }
                val error = PromotionServiceError(type, "Promotions Service Error")
                notifyFailure(placement, error)
            }
        }
        // This runs on the calling thread right after launch, so the fetch event is logged on
        // every call, before the request finishes and whether or not it later fails.
        MiscUtils.logOAPromotionsEvent(
            TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_FETCH,
            Config.EventTrigger.UNCATEGORIZED, placement, null
        )
    }


}
