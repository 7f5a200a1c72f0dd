/*
 * Exception that carries a ClientAssertionErrorBody, with the body's message as the exception
 * message. Constructing an instance logs an analytics event at once, so each instance reports once
 * even if it is never thrown.
 */
package com.quatador.mobile.platform.phoenix.core

import com.quatador.mobile.analytics.Config
import com.quatador.mobile.analytics.EventParamMap
import com.quatador.mobile.analytics.OathAnalytics
import java.util.HashMap

class DcrClientAssertionException(private val body: ClientAssertionErrorBody, private val clientID: String?) : Exception(body.message) {
    /**
     * Logs the client id (the string "null" when absent), error code, message, SDK version and OS
     * tag under one fixed event name. message here is the body's message, not the toString
     * override.
     */
    init {
        val attributes = HashMap<String, Any?>()
        attributes.put("client_id", clientID ?: "null")
        val errorCode = errorCode()
        val errorMessage = message
        val eventParams = EventParamMap.withDefaults()
        eventParams.sdkName("p_android")
        attributes.put("sdk_ver", "8.24.1")
        attributes.put("p_os", "p_android")
        attributes.put("error_code", errorCode)
        attributes.put("p_e_msg", errorMessage)
        eventParams.customParams(attributes)
        OathAnalytics.logEvent(
            "phnx_dcr_get_client_assertion_params_failure",
            Config.EventType.STANDARD,
            Config.EventTrigger.UNCATEGORIZED,
            eventParams
        )
    }
    fun errorCode(): Int {
        return body.errorCode
    }

    override fun getLocalizedMessage(): String {
        return toString()
    }

    /**
     * Gives "<message>, error code: <code>", e.g. "denied, error code: 401". A null message
     * appears as "null". getLocalizedMessage returns the same string.
     */
    override fun toString(): String {
        var message = ""
        message += this.message
        message += ", error code: " + body.errorCode
        return message
    }
}
