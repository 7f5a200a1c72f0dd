package com.quatador.mobile.shadowfax

import android.content.Context
import android.net.Uri

/** Turns a failed backend call into the event to log and the error to give the caller. */
object ShadowfaxNetworkHandler {

    class Response(
        @JvmField val eventName: String,
        @JvmField val params: MutableMap<String, String>,
        @JvmField val requestErrorCode: Int,
        @JvmField val errorMsg: String
    )

    /**
     * An HTTP status logs [failureEvent]; a call that got no status (no connection, TLS, timeout)
     * logs [networkFailureEvent]. The error code and message go into the event's params.
     */
    @JvmStatic
    fun handleNetworkError(
        failureEvent: String,
        networkFailureEvent: String,
        params: MutableMap<String, String>,
        exception: HttpConnectionException,
        context: Context,
        endpoint: Uri
    ): Response {
        val message = ShadowfaxUtil.getErrorMessage(exception.responseBody ?: exception.message)
        params["s_e_code"] = exception.responseCode.toString()
        params["s_e_msg"] = message
        params["endpoint"] = endpoint.toString()
        val eventName = if (exception.responseCode >= 100) failureEvent else networkFailureEvent
        return Response(eventName, params, exception.requestErrorCode, message)
    }
}
