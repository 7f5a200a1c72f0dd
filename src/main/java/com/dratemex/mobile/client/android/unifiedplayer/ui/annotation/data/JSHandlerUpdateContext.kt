/*
 * Pairs an annotation context map with a default method name from EventMethod and serializes both
 * fields to a JSON string with Gson.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data

import com.google.gson.Gson
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum.EventMethod

data class JSHandlerUpdateContext(val payload: Map<String, Any>, val method: String = EventMethod.UPDATE_ANNOTATION_CONTEXT.attributeName): JSHandlerInvocation {
    override fun asJsonString(): String {
        return Gson().toJson(this)
    }
}
