/*
 * Posts the request's serialized subscription to the subscribe path with the given headers. It
 * logs a success or failure telemetry event with the elapsed time, then tells the callback. Unlike
 * registration, the response body is ignored and nothing is cached. The headers come from the
 * caller, not from the request.
 */
package com.quatador.mobile.shadowfax

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import java.net.HttpURLConnection

/** Sends one subscribe/unsubscribe request (topics, optionally a user's) to a backend. */
internal class SubscribeRequestRunnable(
    private val context: Context,
    private val endpoint: Uri,
    private val headers: Map<String, String>,
    private val request: SubscribeRequest,
    private val callback: IRequestCallback
) : Runnable {

    override fun run() {
        val url = endpoint.buildUpon().appendEncodedPath(SUBSCRIBE_PATH).toString()
        val telemetryParams = LinkedHashMap<String, String>()
        val startTime = SystemClock.elapsedRealtime()
        try {
            // The response is discarded. Any return without an exception counts as success.
            ShadowfaxNetworkAPI.getInstance(context).executeJSONPost(context, url, headers,
                request.subscription.toJson())
            EventLogger.getInstance().logTelemetryEvent("shfx_subscribe_success", url,
                SystemClock.elapsedRealtime() - startTime, HttpURLConnection.HTTP_OK, telemetryParams)
            callback.onSuccess()
        } catch (e: HttpConnectionException) {
            val error = ShadowfaxNetworkHandler.handleNetworkError("shfx_subscribe_failure",
                "shfx_subscribe_network_failure", telemetryParams, e, context, endpoint)
            EventLogger.getInstance().logTelemetryEvent(error.eventName, url,
                SystemClock.elapsedRealtime() - startTime, e.responseCode, error.params)
            // Only HttpConnectionException is caught here. Any other exception propagates out of
            // run.
            callback.onError(error.requestErrorCode, error.errorMsg)
        }
    }

    companion object {
        const val SUBSCRIBE_PATH = "api/v1/subscribe"
    }
}
