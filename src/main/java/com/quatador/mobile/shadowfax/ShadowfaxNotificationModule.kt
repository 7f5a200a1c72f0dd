/*
 * Every operation is forwarded to the shared ShadowfaxNotificationManager together with this
 * module's endpoint. A production module and a staging module can therefore share one manager and
 * still address different backends. The endpoint is read once, in the constructor, from the cached
 * endpoint for the type. A later change to the cached value does not reach a module that already
 * exists. The push token and token listeners are passed to the manager without the endpoint.
 */
package com.quatador.mobile.shadowfax

import android.net.Uri
import android.service.notification.StatusBarNotification

/**
 * One app-facing push module bound to a backend (production or staging): registration,
 * associations, subscriptions and the push token, through the SDK's notification manager.
 */
abstract class ShadowfaxNotificationModule {
    protected val notificationManager: ShadowfaxNotificationManager
    val endpoint: Uri

    constructor(shadowfaxNotificationManager: ShadowfaxNotificationManager, endpointType: Int) {
        notificationManager = shadowfaxNotificationManager
        // Any type other than staging, including an unknown value, selects production.
        val type = if (endpointType == ShadowfaxEnvironment.ENDPOINT_TYPE_STAGING) {
            ShadowfaxCache.KEY_RIVEDELL_ENDPOINT_STAGING
        } else {
            ShadowfaxCache.KEY_RIVEDELL_ENDPOINT_PROD
        }
        // Uri.parse does not validate, so whatever string the cache holds becomes the endpoint.
        endpoint = Uri.parse(ShadowfaxCache.getRivendellEndpoint(shadowfaxNotificationManager.mAppContext, type))
    }

    /**
     * A null settings object means production.
     */
    @Deprecated("Use the endpoint type")
    constructor(shadowfaxNotificationManager: ShadowfaxNotificationManager, settings: NotificationModuleSettings?) :
            this(shadowfaxNotificationManager, settings?.endpointType ?: ShadowfaxEnvironment.ENDPOINT_TYPE_PROD)

    val pushToken: String?
        get() = notificationManager.getPushToken()

    open fun setPushToken(pushToken: String) {
        notificationManager.setPushToken(pushToken)
    }

    fun register(request: RegisterRequest, callback: IRequestCallback) {
        // The false argument makes this an unforced registration. This method offers no way to
        // force one.
        notificationManager.register(endpoint, request, false, callback)
    }

    fun associate(request: AssociateRequest, callback: IRequestCallback) {
        notificationManager.associate(endpoint, request, callback)
    }

    fun getAssociations(callback: IRequestCallback.GetAssociationCallback) {
        notificationManager.getAssociations(endpoint, null, callback)
    }

    fun getSubscriptions(request: GetSubscriptionRequest?, callback: IRequestCallback.IGetSubscriptionCallback) {
        // The request may be null, and it is passed through as is.
        notificationManager.getSubscriptions(endpoint, request, callback)
    }

    fun manageSubscriptions(request: SubscribeRequest, callback: IRequestCallback) {
        notificationManager.manageSubscription(endpoint, request, callback)
    }

    fun registerTokenChangeListener(tag: String, listener: Shadowfax.TokenChangeListener) {
        notificationManager.internalAddTokenChangeListener(tag, listener)
    }

    fun unRegisterTokenChangeListener(tag: String) {
        notificationManager.internalRemoveTokenChangeListener(tag)
    }

    /** Cancels the oldest notifications beyond the allowed count; returns the last one cancelled. */
    fun cancelOldActiveNotification(): StatusBarNotification? = notificationManager.cancelOldActiveNotification()
}
