package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data

/** A call into the annotation page's JS handler, sent as one JSON message. */
interface JSHandlerInvocation {
    fun asJsonString(): String
}
