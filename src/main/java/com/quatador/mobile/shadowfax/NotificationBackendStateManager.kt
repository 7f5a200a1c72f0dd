package com.quatador.mobile.shadowfax

import android.net.Uri

/** Keeps the [NotificationBackendState] of each push backend. */
interface NotificationBackendStateManager {
    fun getNotificationBackendState(endpoint: Uri): NotificationBackendState?

    fun updateNotificationBackendState(endpoint: Uri, newState: NotificationBackendState)
}
