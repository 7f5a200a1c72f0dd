/*
 * Builds the init message for the JavaScript handler, whose payload carries player and annotation
 * context maps, the screen mode and the annotations; Gson serializes everything, including method.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum.EventMethod

data class JSHandlerInit(val payload: MessagePayloadForInit, val method: String = EventMethod.INIT.attributeName) : JSHandlerInvocation {
    override fun asJsonString(): String {
        return Gson().toJson(this)
    }
    data class MessagePayloadForInit(
            val playerContext: Map<String, Any>,
            val screenMode: String,
            val annotationContext: Map<String, Any>,
            val annotations: JsonElement)
}
