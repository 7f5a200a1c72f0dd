package com.quatador.mobile.shadowfax

import android.util.Log

/** Hands push message data to the app's [ShadowfaxNotificationListener], if it set one. */
object ShadowfaxPSAEventHandler {

    @JvmStatic
    fun notify(eventName: String, data: Map<String, String>) {
        val context = Shadowfax.sContext ?: return
        val listener = ShadowfaxEnvironment.getConfig(context).shadowfaxNotificationListener
        if (listener == null) {
            Log.d("Shadowfax", "$eventName: no listener")
            return
        }
        listener.onNotificationReceived(data)
    }
}
