/*
 * Exception with a message and optional cause that prints its own stack trace as soon as it is
 * constructed.
 */
package com.yahoo.mobile.client.android.newsabu.notification

class NotificationPayloadException(msg: String, cause: Exception?) : Exception(msg, cause) {
    init {
        printStackTrace()
    }
}
