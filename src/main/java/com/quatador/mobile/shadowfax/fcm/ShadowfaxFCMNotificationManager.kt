/*
 * Bridges the Flurry FCM SDK to the Shadowfax notification manager. At construction it registers a
 * Flurry listener under the ShadowfaxFCM.SHADOWFAX_FCM tag, records the FCM auto-integration flag
 * and seeds the cached push token. Flurry callbacks then flow through listeners made by
 * createFlurryNotificationListener, which store refreshed tokens. Only the manager's own listener
 * also logs received and unhandled analytics and notifies PSA handling. Extra token listeners are
 * registered with Flurry under caller tags, and backend state is kept in mBEStateMap keyed by
 * endpoint Uri.
 */
package com.quatador.mobile.shadowfax.fcm

import android.content.Context
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.flurry.android.FlurryModule
import com.flurry.android.marketing.core.FlurryFCMNotification
import com.flurry.android.marketing.core.FlurryMarketingCoreModule
import com.flurry.android.marketing.core.FlurryNotificationListener
import com.google.firebase.messaging.RemoteMessage
import com.quatador.mobile.shadowfax.NotificationBackendState
import com.quatador.mobile.shadowfax.Shadowfax
import com.quatador.mobile.shadowfax.ShadowfaxAnalytics
import com.quatador.mobile.shadowfax.ShadowfaxMetaData
import com.quatador.mobile.shadowfax.ShadowfaxNotificationManager
import com.quatador.mobile.shadowfax.ShadowfaxPSAEventHandler
import com.quatador.mobile.shadowfax.ShadowfaxUtil

/**
 * ShadowfaxFCMNotificationManager: This is the notification manager for FCM, backed by the Flurry SDK.
 */
class ShadowfaxFCMNotificationManager : ShadowfaxNotificationManager {
    @VisibleForTesting
    @JvmField
    var mFlurryMarketingCoreModule: FlurryModule

    internal constructor(context: Context) : super(context) {
        // The listener must exist before doAddListener, whose cast ends in !! and throws if it is
        // still null. Passing this makes it the manager's own listener, which the analytics checks
        // below rely on.
        mFlurryNotificationListener = createFlurryNotificationListener(this)
        doAddListener()

        // Assigned before doSetIsAutoMde for the same reason: that cast also ends in !!.
        mFlurryMarketingCoreModule = FlurryMarketingCoreModule(context)
        doSetIsAutoMde()
        /*
         * Seed the cached push token from the Flurry SDK
         */
        setPushToken(FlurryFCMNotification.getInstance().getPushToken())
    }

    /**
     * Method to get refresh push token callback
     */
    override fun onTokenChange(pushToken: String) {
        // Nothing to do here.
    }

    /**
     * Wraps the caller's listener so Flurry token refreshes update this manager's token and then
     * reach the caller. Such wrappers skip analytics because their listener is not a
     * ShadowfaxFCMNotificationManager.
     */
    override fun addTokenChangeListener(
        tag: String, tokenChangeListener: Shadowfax.TokenChangeListener
    ) {
        FlurryFCMNotification.getInstance().addNotificationListener(
            tag, createFlurryNotificationListener(tokenChangeListener)
        )
    }

    @VisibleForTesting
    override fun createFlurryNotificationListener(listener: Shadowfax.TokenChangeListener): FlurryNotificationListener<RemoteMessage> {
        return object : FlurryNotificationListener<RemoteMessage> {
            private fun getShadowfaxNotificationAnalytics(remoteMessage: RemoteMessage): HashMap<String, String> {
                return ShadowfaxUtil.getShadowfaxNotificationAnalytics(
                    ShadowfaxUtil.convertFcmMessageToShadowfaxNotificationMessageData(remoteMessage)
                )
            }

            /**
             * setPushToken here is the enclosing manager's, so every registered wrapper updates
             * the same cached token before its own listener hears of it.
             */
            override fun onTokenRefresh(pushToken: String) {
                setPushToken(pushToken)
                listener.onTokenChange(pushToken)
            }

            override fun onNotificationReceived(remoteMessage: RemoteMessage) {
                ShadowfaxUtil.logRemoteMessage(
                    remoteMessage,
                    "FCM.onNotificationReceived",
                    false
                )
                // True only for the listener made in the constructor, so wrappers from
                // addTokenChangeListener ignore received messages.
                if (listener is ShadowfaxFCMNotificationManager) {
                    // push notification received event log
                    if (isShfxNotificationReceivedEnabled()) {
                        val shadowfaxNotificationAnalytics =
                            getShadowfaxNotificationAnalytics(remoteMessage)
                        ShadowfaxAnalytics.logNotificationReceivedEvent(
                            ShadowfaxMetaData.from(
                                remoteMessage
                            ), "text", shadowfaxNotificationAnalytics
                        )
                    }

                    // PSA Received
                    ShadowfaxUtil.convertFcmMessageToShadowfaxNotificationMessageData(remoteMessage)
                        ?.let {
                            // Runs whenever the message converts to notification data, regardless
                            // of the received-event setting above. A null conversion skips it.
                            ShadowfaxPSAEventHandler.notify("notification_received", it)
                        }
                }
            }

            override fun onAppNotificationPermissionStatusChange(appNotificationPermissionEnabled: Boolean) {
                // Not Supported
            }

            override fun onIntegrationTypeUpdate(isAutomatedIntegration: Boolean) {
                // Not Supported
            }

            override fun onUnhandledNotification(msg: RemoteMessage) {
                ShadowfaxUtil.logRemoteMessage(
                    msg,
                    "FCM.onUnhandledNotification",
                    false
                )
                // Unhandled messages are logged as discarded with EVENT_ERROR_UNHANDLED, again
                // only by the manager's own listener.
                if (listener is ShadowfaxFCMNotificationManager) {
                    // push notification unhandled event log
                    val shadowfaxNotificationAnalytics = getShadowfaxNotificationAnalytics(msg)
                    ShadowfaxAnalytics.logNotificationDiscardedEvent(
                        null, ShadowfaxMetaData.from(msg), EVENT_ERROR_UNHANDLED,
                        shadowfaxNotificationAnalytics
                    )
                }
            }
        }
    }

    /**
     * The notification service type.
     */
    override val serviceType: String
        get() = SERVICE_TYPE_FCM

    @Suppress("UNCHECKED_CAST")
    internal fun doAddListener() {
        // Registered under the ShadowfaxFCM.SHADOWFAX_FCM tag through the same Flurry call
        // addTokenChangeListener uses, so removeTokenChangeListener with that tag would detach it.
        FlurryFCMNotification.getInstance()
            .addNotificationListener(
                ShadowfaxFCM.SHADOWFAX_FCM,
                (mFlurryNotificationListener as? FlurryNotificationListener<RemoteMessage?>)!!
            )
    }

    internal fun doSetIsAutoMde() {
        // Reads isFCMAutoIntegration from the Flurry core module. The cast throws if
        // mFlurryMarketingCoreModule holds a different FlurryModule type.
        setIsAutoMde(
            (mFlurryMarketingCoreModule as? FlurryMarketingCoreModule)!!
                .isFCMAutoIntegration
        )
    }

    override fun removeTokenChangeListener(tag: String) {
        FlurryFCMNotification.getInstance().removeNotificationListener(tag)
    }

    /**
     * The method returns notification module backend state.
     * @param endpoint  notification module base endpoint
     * @return the backend state for the endpoint, or null if none is stored
     */
    override fun getNotificationBackendState(endpoint: Uri): NotificationBackendState? {
        // Returns null for an endpoint never passed to updateNotificationBackendState.
        return mBEStateMap[endpoint]
    }

    /**
     * Methods to un/register push token change listener
     * @param tokenChangeListener w/ interface provided to receive refreshed push token
     */
    @VisibleForTesting
    internal fun internalAddFcmTokenChangeListener(
        tag: String, tokenChangeListener: Shadowfax.TokenChangeListener
    ) {
        addTokenChangeListener(tag, tokenChangeListener)
    }

    @VisibleForTesting
    internal fun internalRemoveFCMTokenChangeListener(tag: String) {
        removeTokenChangeListener(tag)
    }

    /**
     * The method sets notification module backend state for the endpoint
     * @param endpoint notification module base endpoint passed in
     * @param newState  backend state
     */
    public override fun updateNotificationBackendState(
        endpoint: Uri, newState: NotificationBackendState
    ) {
        // Replaces any earlier state stored for the same endpoint.
        mBEStateMap[endpoint] = newState
    }
}
