/*
 * A Firebase messaging service that passes each incoming message and each new token to
 * MessagingSdkManager.
 */
package com.yahoo.mobile.client.android.newsabu.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class ManualModeFCMService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The base handler runs first, and then the message goes to the manager.
        super.onMessageReceived(remoteMessage)
        MessagingSdkManager.onMessageReceived(remoteMessage)
    }

    override fun onNewToken(token: String) {
        MessagingSdkManager.onNewToken(token)
    }
}
