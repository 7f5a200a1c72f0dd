/*
 * Builds a screen-mode message whose Gson JSON holds a method name, defaulting to the EventMethod
 * update-screen value, and a payload object with a single mode string.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data

import com.google.gson.Gson
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum.EventMethod

data class JSHandlerUpdateScreen(val payload: MessagePayloadForUpdateScreen,
                                 val method: String = EventMethod.UPDATE_SCREEN.attributeName) : JSHandlerInvocation {
    override fun asJsonString(): String {
        return Gson().toJson(this)
    }
    data class MessagePayloadForUpdateScreen(val mode: String)
}
