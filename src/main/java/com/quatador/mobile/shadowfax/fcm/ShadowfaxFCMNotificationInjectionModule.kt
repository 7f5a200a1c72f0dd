/*
 * Wraps a ShadowfaxNotificationModule so the host app can feed FCM messages and push tokens into
 * the Flurry SDK by hand. Both constructors send their initial token through the same seeding
 * step. Every token set through this module reaches both the base module and Flurry's
 * tokenRefreshed.
 */
package com.quatador.mobile.shadowfax.fcm

import androidx.annotation.VisibleForTesting
import com.flurry.android.marketing.core.FlurryFCMNotification
import com.google.firebase.messaging.RemoteMessage
import com.quatador.mobile.shadowfax.NotificationModuleSettings
import com.quatador.mobile.shadowfax.ShadowfaxNotificationManager
import com.quatador.mobile.shadowfax.ShadowfaxNotificationModule

/**
 * Notification module that lets the host app inject FCM messages and push tokens.
 */
class ShadowfaxFCMNotificationInjectionModule : ShadowfaxNotificationModule {

    constructor(
        shadowfaxNotificationManager: ShadowfaxNotificationManager,
        pushToken: String?,
        endpointType : Int
    ) : super(shadowfaxNotificationManager, endpointType) {
        initShadowfaxFCMNotificationInjectionModule(pushToken)
    }

    @Suppress("DEPRECATION")
    @Deprecated("")
    constructor(
        shadowfaxNotificationManager: ShadowfaxNotificationManager,
        pushToken: String?,
        settings: NotificationModuleSettings?
    ) : super(shadowfaxNotificationManager, settings) {
        initShadowfaxFCMNotificationInjectionModule(pushToken)
    }

    @VisibleForTesting
    internal fun initShadowfaxFCMNotificationInjectionModule(pushToken: String?) {
        // Null or empty tokens are skipped, so constructing with no token leaves the stored token
        // untouched and Flurry is not told of a refresh.
        if (!pushToken.isNullOrEmpty()) {
            setPushToken(pushToken)
        }
    }

    fun injectMessage(message: RemoteMessage) {
        FlurryFCMNotification.getInstance().notificationReceived(message)
    }

    fun injectPushToken(token: String) {
        setPushToken(token)
    }

    /**
     * Calls super first, so the base module stores the token before Flurry is told of the refresh.
     */
    override fun setPushToken(pushToken: String) {
        super.setPushToken(pushToken)
        FlurryFCMNotification.getInstance().tokenRefreshed(pushToken)
    }


}
