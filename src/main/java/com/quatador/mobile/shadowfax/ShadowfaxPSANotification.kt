package com.quatador.mobile.shadowfax

import com.google.firebase.messaging.RemoteMessage

/** Handles the SDK's own ("sfx_gen") push messages. */
interface ShadowfaxPSANotification {
    fun onNotificationReceived(message: RemoteMessage)
}
