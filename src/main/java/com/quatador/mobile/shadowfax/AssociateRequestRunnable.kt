/*
 * Posts one association JSON body to the backend's associate path and logs a telemetry event with
 * the elapsed time. It then reports to the request callback: success after the post returns, or
 * the code and message that the network handler derives from the failure.
 */
package com.quatador.mobile.shadowfax

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import java.net.HttpURLConnection

/** Sends one association (add, update or delete a user for this registration) to a backend. */
internal class AssociateRequestRunnable(
    private val context: Context,
    private val endpoint: Uri,
    private val headers: Map<String, String>,
    private val associateData: String,
    private val callback: IRequestCallback
) : Runnable {

    override fun run() {
        val url = endpoint.buildUpon().appendEncodedPath(ASSOCIATE_PATH).toString()
        val telemetryParams = LinkedHashMap<String, String>()
        val startTime = SystemClock.elapsedRealtime()
        try {
            ShadowfaxNetworkAPI.getInstance(context).executeJSONPost(context, url, headers, associateData)
            // Reaching this line means the post did not throw, so 200 is logged as the status.
            EventLogger.getInstance().logTelemetryEvent("shfx_associate_success", url,
                SystemClock.elapsedRealtime() - startTime, HttpURLConnection.HTTP_OK, telemetryParams)
            callback.onSuccess()
        } catch (e: HttpConnectionException) {
            // Only HttpConnectionException is handled; the handler picks the event name, params,
            // error code and message used below.
            val error = ShadowfaxNetworkHandler.handleNetworkError("shfx_associate_failure",
                "shfx_associate_network_failure", telemetryParams, e, context, endpoint)
            EventLogger.getInstance().logTelemetryEvent(error.eventName, url,
                SystemClock.elapsedRealtime() - startTime, e.responseCode, error.params)
            callback.onError(error.requestErrorCode, error.errorMsg)
        }
    }

    companion object {
        const val ASSOCIATE_PATH = "api/v1/associate"
    }
}
