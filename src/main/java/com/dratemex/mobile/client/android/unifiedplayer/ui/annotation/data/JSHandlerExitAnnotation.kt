/*
 * Builds the exit-annotation message for the JavaScript handler; Gson turns the whole object into
 * JSON, with a payload (type, index) and a method name.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data

import com.google.gson.Gson
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum.EventMethod

/**
 * method defaults to the exit-annotation event name, and Gson writes it alongside payload.
 */
data class JSHandlerExitAnnotation(val payload: MessagePayloadForExitAnnotation, val method: String = EventMethod.EXIT_ANNOTATION.attributeName) : JSHandlerInvocation {
    override fun asJsonString(): String {
        return Gson().toJson(this)
    }
    data class MessagePayloadForExitAnnotation(val type: String, val index: Int)
}
