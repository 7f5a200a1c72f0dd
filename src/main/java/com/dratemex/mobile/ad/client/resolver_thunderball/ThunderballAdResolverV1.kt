/*
 * Resolves ads in two network steps, each an async JSON POST through NetworkService whose outcome
 * is reported to an AdResolver.Listener. prepareAndMayResolveAdBreaks posts the ad config to the
 * ad-breaks endpoint, with client details as query parameters, and reports the parsed breaks.
 * resolveAdBreaks posts a list of breaks to the ads endpoint and reports the parsed ads. A network
 * error, a parse failure or any other exception ends in a listener call with an empty result and a
 * filled ErrorInfo; so does a failure status in the ad-breaks response. Each call creates its own
 * CancellationSignal, hands it to the network service and returns it.
 */
package com.dratemex.mobile.ad.client.resolver_thunderball

import android.os.CancellationSignal
import android.util.Log
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.dratemex.mobile.ad.client.extensions.getTAG
import com.dratemex.mobile.ad.client.model.AdBreak
import com.dratemex.mobile.ad.client.model.ClientConfig
import com.dratemex.mobile.ad.client.model.ErrorInfo
import com.dratemex.mobile.ad.client.network.NetworkService
import com.dratemex.mobile.ad.client.network.listener.NetworkListener
import com.dratemex.mobile.ad.client.network.model.NetworkRequest
import com.dratemex.mobile.ad.client.network.model.NetworkStats
import com.dratemex.mobile.ad.client.resolver.AdResolutionStats
import com.dratemex.mobile.ad.client.resolver.AdResolver
import com.dratemex.mobile.client.android.commondatautils.AdPosition
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.math.min

/**
 * Implementation of [AdResolver] using Thunderball endpoints.
 *
 * @param tbConfig provide urls for thunderball endpoints.
 */
class ThunderballAdResolverV1 (private val tbConfig: ThunderballConfig,
                               private val networkService: NetworkService): AdResolver {
    /**
     * Names of the query parameters sent to the ad-breaks endpoint; the ads endpoint gets only the
     * refid key.
     */
    companion object {
        const val QUERY_PARAM_KEY_REF_ID = "refid"
        const val QUERY_PARAM_KEY_OS = "os"
        const val QUERY_PARAM_KEY_VSDK_VERSION = "vsdkVer"
        const val QUERY_PARAM_KEY_ADSDK_VERSION = "asdkVer"
        const val QUERY_PARAM_KEY_APP_NAME = "appName"
        const val QUERY_PARAM_KEY_REGION = "region"
        const val QUERY_PARAM_KEY_SITE = "site"
        const val QUERY_PARAM_KEY_EXPERIENCE = "experience"
        const val QUERY_PARAM_KEY_DEVICE = "device"
        const val QUERY_PARAM_KEY_PLAYER_BUCKET = "pbckt"
        const val QUERY_PARAM_KEY_HEIGHT = "height"
        const val QUERY_PARAM_KEY_WIDTH = "width"
    }

    /**
     * Builds one POST whose body is adConfig as given and whose query map carries refId plus
     * client fields, with height and width turned into strings; the result arrives later through
     * listener.onAdBreaksAvailableV1, not as the return value.
     */
    override fun prepareAndMayResolveAdBreaks(
            refId: String,
            adConfig: String,
            clientConfig: ClientConfig,
            resolve: AdPosition,
            listener: AdResolver.Listener): CancellationSignal {
        // Created before the request so that the same instance goes to the network service and
        // back to the caller.
        val cancellationSignal = CancellationSignal()
        val networkRequest = NetworkRequest(tbConfig.tbAdBreaksEndpoint,
                clientConfig.networkHeaders, adConfig,
                mapOf<String, String>(QUERY_PARAM_KEY_REF_ID to refId,
                        QUERY_PARAM_KEY_OS to clientConfig.os,
                        QUERY_PARAM_KEY_VSDK_VERSION to clientConfig.vsdkVer,
                        QUERY_PARAM_KEY_ADSDK_VERSION to clientConfig.asdkVer,
                        QUERY_PARAM_KEY_APP_NAME to clientConfig.appName,
                        QUERY_PARAM_KEY_REGION to clientConfig.region,
                        QUERY_PARAM_KEY_SITE to clientConfig.site,
                        QUERY_PARAM_KEY_EXPERIENCE to clientConfig.experienceName,
                        QUERY_PARAM_KEY_DEVICE to clientConfig.devType,
                        QUERY_PARAM_KEY_PLAYER_BUCKET to clientConfig.pbckt,
                        QUERY_PARAM_KEY_HEIGHT to clientConfig.height.toString(),
                        QUERY_PARAM_KEY_WIDTH to clientConfig.width.toString()))

        networkService.executeJsonPostAsync(networkRequest, object :
                NetworkListener<String> {
            // Transport failure: the service's code and message go straight into ErrorInfo, and
            // the stats hold only latency because no parsing ran.
            override fun onError(errorCode: Int, message: String, networkStats: NetworkStats) {
                listener.onAdBreaksAvailableV1(refId, emptyMap(),
                        ErrorInfo(errorCode, message),
                        AdResolutionStats(networkStats.latencyMs))
            }

            // Logs the raw body at debug level, parses it, then reports either the preroll break
            // or the response's own status code and message.
            override fun onSuccess(statusCode: Int, result: String, networkStats: NetworkStats) {
                    Log.d(getTAG(this), "adBreaks api response: $result")
                    try {
                        // The two timestamps bracket only the parsing, so the reported parse time
                        // excludes network time; the exception paths below report latency alone.
                        val tParsingStartMs = System.currentTimeMillis()
                        val adBreaksResponse = AdBreaksResponseParserV1().parseAdBreaks(result)
                        val tParsingEndMs = System.currentTimeMillis()
                        // On success the map has the single key "preroll", mapped to the
                        // response's preroll value, with a default ErrorInfo.
                        if (adBreaksResponse.isSuccess) {
                            listener.onAdBreaksAvailableV1(refId, mapOf("preroll" to adBreaksResponse.preroll),
                                    ErrorInfo(),
                                    AdResolutionStats(networkStats.latencyMs, tParsingEndMs - tParsingStartMs))
                        } else {
                            // A well-formed body can still carry a failure status; its code and
                            // message become the ErrorInfo, and the map stays empty.
                            Log.w(getTAG(this),
                                    "adBreaksResponse api error: ${adBreaksResponse.status.code}  -  ${adBreaksResponse.status.msg}")
                            listener.onAdBreaksAvailableV1(refId, emptyMap(),
                                    ErrorInfo(adBreaksResponse.status.code, adBreaksResponse.status.msg),
                                    AdResolutionStats(networkStats.latencyMs, tParsingEndMs-tParsingStartMs))
                        }
                    } catch (ex: Exception) {
                        // Gson syntax and parse errors get one code together with the exception
                        // message; any other exception gets a different code and a shortened stack
                        // trace.
                        if (ex is JsonSyntaxException || ex is JsonParseException) {
                            Log.w(getTAG(this), "adBreaksResponse parse error: ${ex.message}")
                            listener.onAdBreaksAvailableV1(refId, emptyMap(),
                                    ErrorInfo(1055, "AdBreak response parse exception : ${ex.message}"),
                                    AdResolutionStats(networkStats.latencyMs))
                        } else {
                            // Keeps the first four lines of the trace, which holds the exception
                            // line and the top frames without the whole stack.
                            val shortMessage = shortenedStackTrace(ex, 4)
                            Log.w(getTAG(this), "/adBreaks generic error: $shortMessage)")
                            listener.onAdBreaksAvailableV1(refId, emptyMap(),
                                    ErrorInfo(1050, "Generic AdBreak response exception : $shortMessage"),
                                    AdResolutionStats(networkStats.latencyMs))
                        }
                    }
                }
        }, cancellationSignal)
        return cancellationSignal
    }

    /**
     * Second step: posts the given breaks to the ads endpoint, with refId as the only query
     * parameter, and reports the parsed ads through listener.onAdsAvailable.
     */
    override fun resolveAdBreaks(
            refId: String,
            adBreaks: List<AdBreak>,
            clientConfig: ClientConfig,
            listener: AdResolver.Listener): CancellationSignal {
        val cancellationSignal = CancellationSignal()

        // The body is the list's toString() output, so its shape depends on how AdBreak renders
        // itself.
        val networkRequest = NetworkRequest(tbConfig.tbAdsEndpoint, clientConfig.networkHeaders,
                adBreaks.toString(),mapOf<String, String>(QUERY_PARAM_KEY_REF_ID to refId))

        networkService.executeJsonPostAsync(networkRequest, object :
                NetworkListener<String> {
            // Same pattern as the ad-breaks call: a network failure gives an empty list, the
            // service's error and latency-only stats.
            override fun onError(errorCode: Int, message: String, networkStats: NetworkStats) {
                listener.onAdsAvailable(refId, emptyList(),
                        ErrorInfo(errorCode, message),
                        AdResolutionStats(networkStats.latencyMs))
            }

            // Unlike the ad-breaks path, this one checks no status and logs no body; whatever list
            // Gson produces is passed on with a default ErrorInfo.
            override fun onSuccess(statusCode: Int, result: String, networkStats: NetworkStats) {
                    try {
                        val tParsingStartMs = System.currentTimeMillis()
                        val ads = AdsResponseParser().parseAds(result)
                        val tParsingEndMs = System.currentTimeMillis()
                        listener.onAdsAvailable(refId, ads, ErrorInfo(),
                                AdResolutionStats(networkStats.latencyMs, tParsingEndMs - tParsingStartMs))

                    } catch (ex: Exception) {
                        // Parse errors and other exceptions get distinct codes, but both carry
                        // only ex.message, not a stack trace.
                        if (ex is JsonSyntaxException || ex is JsonParseException) {
                            Log.w(getTAG(this), "/ads parse error: ${ex.message}")
                            listener.onAdsAvailable(refId, emptyList(),
                                    ErrorInfo(1065, "AdS response parse exception : ${ex.message}"),
                                    AdResolutionStats(networkStats.latencyMs))
                        } else {
                            Log.w(getTAG(this), "/ads generic error: ${ex.message}")
                            listener.onAdsAvailable(refId, emptyList(),
                                    ErrorInfo(1060,
                                            "Generic Ads response exception : ${ex.message}"),
                                    AdResolutionStats(networkStats.latencyMs))
                        }
                    }
            }
        }, cancellationSignal)

        return cancellationSignal
    }

    /**
     * Returns first [maxLines] lines of the stacktrace of the given exception [e]
     */
    fun shortenedStackTrace(e: Exception, maxLines: Int) =
            with(StringWriter()) {
                // Prints the full trace into this StringWriter, which is the receiver of with(),
                // then reads it back as one string.
                e.printStackTrace(PrintWriter(this))
                val st: String = toString()
                val lines = st.split("\n".toRegex(), 0).toTypedArray()
                val buf = StringBuilder()
                for (i in 0 until min(lines.size, maxLines)) {
                    buf.append(lines[i]).append("\n")
                }
                buf.toString()
            }
}
