/*
 * Resolves ad breaks for a video against a breaks endpoint, or answers locally when the ad config
 * offers no preroll opportunity. prepareAndMayResolveAdBreaks first parses adConfig with
 * VRMAdConfigParser; a false result or a parse failure sends the built-in no-opp response to the
 * listener before the method returns. Otherwise it builds a NetworkRequest from the endpoint,
 * nonce, client config and adConfig, and hands it to NetworkService with an anonymous
 * NetworkListener that turns the reply into an onAdBreaksAvailable call. The CancellationSignal it
 * returns is the same object passed to the network call.
 */
package com.dratemex.mobile.ad.client.resolver_thunderball

import android.os.CancellationSignal
import android.util.Log

import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.dratemex.mobile.ad.client.NonceString
import com.dratemex.mobile.ad.client.extensions.getTAG
import com.dratemex.mobile.ad.client.model.BreaksResponse
import com.dratemex.mobile.ad.client.model.ClientConfig
import com.dratemex.mobile.ad.client.model.ErrorInfo
import com.dratemex.mobile.ad.client.model.Pod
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
 * Implementation for thunderball backend, specifically for '/breaks' api call
 */
class ThunderballAdResolver(
    private val tbConfig: ThunderballConfig,
    private val networkService: NetworkService
) : AdResolver {

    /**
     * Asynchronous call to the ad breaks service. Calls back with adBreaks or ErrorInfo
     */
    override fun prepareAndMayResolveAdBreaks(
        refId: String,
        adConfig: String,
        clientConfig: ClientConfig,
        resolve: AdPosition,
        nonceString: NonceString,
        listener: AdResolver.Listener
    ): CancellationSignal {
        // Created up front so both paths return a signal; in the local path nothing is attached to
        // it, so cancelling it has no effect there.
        val delayedResolveToken = CancellationSignal()
        // Any exception while parsing or checking the config counts as no preroll opportunity, so
        // a malformed adConfig never reaches the network.
        val isPrerollOppPresent: Boolean = try {
            val adConfigObj = VRMAdConfigParser().parse(adConfig)
            adConfigObj.hasPrerollOpp()
        } catch (e: Exception) {
            Log.w(getTAG(), "AdConfig parse error: ${e.message}")
            false
        }

        if (!isPrerollOppPresent) {
            // no preroll opportunity: answer with the built-in no-opp break response
            val noParseStartTimeMs = System.currentTimeMillis()
            // Uses the default argument, so BREAK_RESPONSE_NOOPP is what gets parsed; a failure
            // falls back to an empty BreaksResponse().
            val breaksResponse: BreaksResponse = try {
                BreakResponseParser().parseBreaks()
            } catch (exception: Exception) {
                Log.w(getTAG(), "NoOpp Break Response parse error: ${exception.message}")
                BreaksResponse()
            }
            val parseEndTimeMs = System.currentTimeMillis()
            // No request is made, so network latency is reported as 0; parse time is the
            // wall-clock difference, e.g. start 1000 and end 1002 give 2 ms.
            listener.onAdBreaksAvailable(
                    refId,
                    adBreaks = mapOf<String, List<Pod>>("preroll" to breaksResponse.breaks[0].pods),
                    errorInfo = ErrorInfo(),
                    adResolutionStats = AdResolutionStats(
                        networkLatencyMs = 0L,
                        responseParseTimeMs = parseEndTimeMs - noParseStartTimeMs
                    )
            )
            // By this point the listener has already been called synchronously, before the caller
            // even receives the signal.
            return delayedResolveToken
        }
        // The nonce is joined with '&', so tbAdBreaksEndpoint must already carry a query string;
        // an endpoint ending in "?x=1" with nonce "abc" gives "...?x=1&nonce=abc".
        val url = "${tbConfig.tbAdBreaksEndpoint}&nonce=${nonceString.nonceString}"

        // Kept apart from the URL and handed to NetworkRequest as its own argument, keyed by the
        // companion constants.
        val queryParams = mapOf(
            QUERY_PARAM_KEY_REF_ID to refId,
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
            QUERY_PARAM_KEY_WIDTH to clientConfig.width.toString()
        )
        // Carries the adConfig string unchanged, together with the client's network headers.
        val networkRequest = NetworkRequest(
                url,
                clientConfig.networkHeaders,
                adConfig,
                queryParams
        )
        Log.d(getTAG(), "TBResolver network url ${networkRequest.url} and ${networkRequest.queryParams}")
        // delayedResolveToken is handed over here so that cancelling the returned signal can reach
        // the pending request.
        networkService.executeJsonPostAsync(
                networkRequest,
                object : NetworkListener<String> {
                    // Network failure: no breaks, the transport's code and message, and only
                    // latency in the stats, leaving responseParseTimeMs at its -1 default.
                    override fun onError(errorCode: Int, message: String, networkStats: NetworkStats) {
                        listener.onAdBreaksAvailable(refId, emptyMap(), ErrorInfo(errorCode, message),
                            adResolutionStats = AdResolutionStats(networkLatencyMs = networkStats.latencyMs))
                    }

                    // statusCode is not inspected; success or failure is decided by the parsed
                    // body's isSuccess.
                    override fun onSuccess(statusCode: Int, result: String, networkStats: NetworkStats) {
                        Log.d(getTAG(), "adBreaks api v2 response: $result")
                        try {
                            val parseStartTimeMs = System.currentTimeMillis()
                            val breaksResponse = BreakResponseParser().parseBreaks(result)
                            val parseEndTimeMs = System.currentTimeMillis()
                            // Only the first break's pods are delivered, under the key "preroll"
                            // whatever that break's offsets say; if breaks has no first element,
                            // the index access throws and the generic branch below reports it.
                            if (breaksResponse.isSuccess) {
                                listener.onAdBreaksAvailable(
                                    refId,
                                    adBreaks = mapOf<String, List<Pod>>("preroll" to breaksResponse.breaks[0].pods),
                                    errorInfo = ErrorInfo(),
                                    adResolutionStats = AdResolutionStats(
                                        networkLatencyMs = networkStats.latencyMs,
                                        responseParseTimeMs = parseEndTimeMs - parseStartTimeMs
                                    )
                                )
                            } else {
                                // API-level failure: the body's status code and msg become the
                                // ErrorInfo, and parse time is still reported because parsing
                                // itself finished.
                                Log.w(getTAG(), "breaksResponse api error: ${breaksResponse.status.code}  -  ${breaksResponse.status.msg}")
                                listener.onAdBreaksAvailable(
                                    refId,
                                    emptyMap(),
                                    ErrorInfo(breaksResponse.status.code, breaksResponse.status.msg),
                                    adResolutionStats = AdResolutionStats(
                                        networkLatencyMs = networkStats.latencyMs,
                                        responseParseTimeMs = parseEndTimeMs - parseStartTimeMs
                                    )
                                )
                            }
                        } catch (exception: Exception) {
                            // Gson syntax and parse errors map to code 1055 with no parse time;
                            // any other exception thrown inside the try maps to 1050 with a
                            // shortened stack trace.
                            when (exception) {
                                is JsonSyntaxException,
                                is JsonParseException -> {
                                    Log.w(getTAG(), "breaksResponse parse error: ${exception.message}")
                                    listener.onAdBreaksAvailable(
                                        refId,
                                        emptyMap(),
                                        ErrorInfo(1055,
                                            "Break response parse exception : ${exception.message}"),
                                        adResolutionStats = AdResolutionStats(networkLatencyMs = networkStats.latencyMs)
                                    )
                                }

                                else -> {
                                    // Four lines typically cover the exception's own line and its
                                    // first three frames.
                                    val trimmedTrace = shortenedStackTrace(exception, 4)
                                    Log.w(getTAG(), "/breaks generic error: $trimmedTrace)")
                                    listener.onAdBreaksAvailable(
                                        refId,
                                        emptyMap(),
                                        ErrorInfo(1050,
                                            "Generic Break response exception : $trimmedTrace"),
                                        adResolutionStats = AdResolutionStats(networkLatencyMs = networkStats.latencyMs)
                                    )
                                }
                            }
                        }
                    }
                },
                delayedResolveToken
        )
        return delayedResolveToken
    }

    /**
     * Special trim version of the getStackTraceString functionality of [Throwable]
     * @param e - [Exception] object that has the stack trace
     * @param maxLines - maximum number of lines to trim to from the actual stack trace
     */
    fun shortenedStackTrace(e: Exception, maxLines: Int): String {
        // Prints the full trace into an in-memory writer, then copies over only the leading lines,
        // each followed by "\n".
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        val fullTrace = sw.toString()
        // The printed trace ends with a newline, so the split leaves a trailing empty element; a
        // three-line trace with maxLines 10 returns the three lines plus one blank line.
        val trace = fullTrace.split("\n".toRegex()).toTypedArray()
        val trimmedTrace = StringBuilder()
        var i = 0
        // A maxLines of zero or less yields an empty string, and a trace shorter than maxLines is
        // kept whole.
        val maxlen = min(trace.size, maxLines)
        while (i < maxlen) {
            trimmedTrace.append(trace[i])
            trimmedTrace.append("\n")
            i++
        }
        return trimmedTrace.toString()
    }

    /**
     * Query parameter names for the breaks endpoint, used as the keys of the request's parameter
     * map.
     */
    companion object {
        // Request query param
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
        const val QUERY_PARAM_KEY_NONCE = "nonceString"
    }
}
