package com.quatador.mobile.shadowfax

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

/**
 * The SDK's own push messages: a message asking for it makes the device register again
 * ("action" = "register"); every one is logged and handed to the app's listener.
 */
class ShadowfaxPSAHandler internal constructor(
    private val context: Context,
    private val manager: ShadowfaxNotificationManager
) : ShadowfaxPSANotification {

    override fun onNotificationReceived(message: RemoteMessage) {
        ShadowfaxUtil.logRemoteMessage(message, "PSA.onNotificationReceived", true)
        val data = message.data
        if (data[ACTION] == ACTION_REGISTER) {
            manager.refreshRegistrationId()
        }
        ShadowfaxPSAEventHandler.notify("psa_received", data)
    }

    companion object {
        const val ACTION = "action"
        const val ACTION_REGISTER = "register"
    }
}
