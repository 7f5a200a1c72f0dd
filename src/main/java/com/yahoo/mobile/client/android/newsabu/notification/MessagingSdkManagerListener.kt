/*
 * Callbacks for a messaging manager: the result of initialization, incoming messages, token
 * refreshes, and a query for whether the user muted all notifications.
 */
package com.yahoo.mobile.client.android.newsabu.notification

import com.google.firebase.messaging.RemoteMessage

interface MessagingSdkManagerListener {
    fun onMessagingSdkManagerInitialized(token: String?, isSuccess: Boolean, exception: ShadowfaxException?)
    fun onMessageReceived(remoteMessage: RemoteMessage)
    fun onNewToken(token: String)
    fun isUserMutedAllNotifications() : Boolean
}
