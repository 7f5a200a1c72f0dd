package com.quatador.mobile.shadowfax.fcm

import androidx.annotation.VisibleForTesting
import com.flurry.android.marketing.core.FlurryFCMNotification
import com.google.firebase.messaging.RemoteMessage
import com.quatador.mobile.shadowfax.NotificationModuleSettings
import com.quatador.mobile.shadowfax.ShadowfaxNotificationManager
import com.quatador.mobile.shadowfax.ShadowfaxNotificationModule

/**
 * Notification module for handling FCM messages. It will be used by [ShadowfaxNotificationManager]
 */
open class ShadowfaxFCMNotificationModule : ShadowfaxNotificationModule {
    /**
     * A instance of [FCMNotificationListenerConfig], which holds the list of [ShadowfaxFCMNotificationFilter] used
     * by this module.
     */
    internal var config: FCMNotificationListenerConfig? = null

    constructor(
        shadowfaxNotificationManager: ShadowfaxNotificationManager,
        config: FCMNotificationListenerConfig,
        endpointType: Int
    ) : super(shadowfaxNotificationManager, endpointType) {
        // Runs after the superclass constructor, storing the config and registering one Flurry
        // filter per entry in its filter list.
        initShadowfaxFCMNotificationModule(config)
    }

    @Deprecated("")
    constructor(
        shadowfaxNotificationManager: ShadowfaxNotificationManager,
        config: FCMNotificationListenerConfig,
        settings: NotificationModuleSettings?
    ) : super(shadowfaxNotificationManager, settings) {
        // Same setup as the primary constructor; only the superclass arguments differ.
        initShadowfaxFCMNotificationModule(config)
    }

    /**
     * Adds listener to and register filters with Flurry SDK.
     *
     * @param filterList List of [ShadowfaxFCMNotificationFilter] to be used with this module.
     */
    @VisibleForTesting
    private fun addFlurryNotificationFilterListeners(filterList: List<ShadowfaxFCMNotificationFilter>) {
        val flurryFCMNotification = FlurryFCMNotification.getInstance()
        //A separate listener is created for each filter that is passed in
        for (filter in filterList) {
            val flurryNotificationBuilder = filter.builder
            // The listener does nothing when the filter has no notificationListener, so the old
            // notification is not cancelled either.
            flurryNotificationBuilder.withListener { remoteMessage: RemoteMessage ->
                if (filter.notificationListener != null) {
                    //Cancels the previously posted notification before displaying the new one.
                    cancelOldActiveNotification()

                    //Let listener handle the notification as they desire.
                    filter.notificationListener!!.onNotificationReceived(remoteMessage)
                }
            }
            // Each filter keeps the id Flurry returns for it, replacing any earlier value.
            filter.id = flurryFCMNotification.addNotificationFilter(flurryNotificationBuilder.build())
        }
    }

    private fun initShadowfaxFCMNotificationModule(fcmNotificationConfiguration: FCMNotificationListenerConfig) {
        // Stored before the filters are registered with Flurry.
        config = fcmNotificationConfiguration
        addFlurryNotificationFilterListeners(fcmNotificationConfiguration.FCMFilterList)
    }
}
