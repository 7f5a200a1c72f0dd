package com.quatador.mobile.shadowfax

/** The app's hook for push messages that Shadowfax receives. */
interface ShadowfaxNotificationListener {
    fun onNotificationReceived(data: Map<String, String>)
}
