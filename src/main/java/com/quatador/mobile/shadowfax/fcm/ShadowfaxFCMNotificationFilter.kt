package com.quatador.mobile.shadowfax.fcm

import androidx.annotation.VisibleForTesting
import com.flurry.android.marketing.core.FlurryNotificationFilter
import com.google.firebase.messaging.RemoteMessage

/**
 * The Shadowfax NotificationFilter is used to separate a subset of notifications for interception
 * based on the keys of data payload
 */
class ShadowfaxFCMNotificationFilter {
    /**
     * id stays null until it is assigned elsewhere. Filters with a null id are skipped when the
     * config builder removes filters from Flurry.
     */
    @VisibleForTesting
    internal var id: String? = null
    @VisibleForTesting
    internal val builder = FlurryNotificationFilter.Builder<RemoteMessage>()
    @JvmField
    var notificationListener: INotificationListener? = null

    fun setNotificationListener(listener: INotificationListener) {
        this.notificationListener = listener
    }

    /**
     * Filter path element comparator.
     * Designed for usages of parsing through notification data
     */
    fun withEqual(equalNode: String): ShadowfaxFCMNotificationFilter {
        builder.withEqual(equalNode)
        return this
    }

    /**
     * Initialize notification filter path element
     * Designed for usages of parsing through notification data
     */
    fun withNextPath(pathNode: String): ShadowfaxFCMNotificationFilter {
        builder.withNextPath(pathNode)
        return this
    }

    interface INotificationListener {
        fun onNotificationReceived(message: RemoteMessage)
    }
}
