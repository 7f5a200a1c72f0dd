/*
 * Builds the enter-annotation message for the JavaScript handler; Gson turns the whole object into
 * JSON, with a payload (type, index) and a method name.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data

import com.google.gson.Gson
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum.EventMethod

/**
 * method defaults to the enter-annotation event name, and Gson writes it alongside payload.
 */
data class JSHandlerEnterAnnotation(val payload: MessagePayloadForEnterAnnotation, val method: String = EventMethod.ENTER_ANNOTATION.attributeName) : JSHandlerInvocation {
    override fun asJsonString(): String {
        return Gson().toJson(this)
    }
    data class MessagePayloadForEnterAnnotation(val type: String, val index: Int)
}
