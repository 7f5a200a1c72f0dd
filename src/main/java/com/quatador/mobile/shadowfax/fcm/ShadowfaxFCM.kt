package com.quatador.mobile.shadowfax.fcm

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.flurry.android.marketing.core.FlurryFCMNotification
import com.google.firebase.messaging.RemoteMessage
import com.quatador.mobile.shadowfax.NotificationModuleSettings
import com.quatador.mobile.shadowfax.Shadowfax
import com.quatador.mobile.shadowfax.ShadowfaxNotificationManager
import com.quatador.mobile.shadowfax.ShadowfaxNotificationModule
import com.quatador.mobile.shadowfax.ShadowfaxPSANotification

/**
 * This class is to be used to initialize a Shadowfax-FCM notification module for the purpose of
 * setup and push notification token management
 */
class ShadowfaxFCM private constructor(
    context: Context
) : Shadowfax(context, ShadowfaxFCMNotificationManager(context.applicationContext)) {
    /**
     * Register process life cycle events and set up the PSA module.
     */
    init {
        // The private constructor is reached only through getInstance, so this setup runs once per
        // created instance.
        registerProcessLifeCycleEvents(context, mShadowfaxNotificationManager)
        // The PSA module is always set up with isDebug false, so it uses endpoint type 1.
        setupPsaModule(false)
    }

    /**
     * The PSA notification module, exposed for tests
     */
    @get:VisibleForTesting
    internal val psaModule: ShadowfaxNotificationModule
        get() = pSAModule

    /**
     * The PSA notification handler, exposed for tests
     */
    @get:VisibleForTesting
    internal val psaHandler: ShadowfaxPSANotification
        get() = mPsaHandler

    @VisibleForTesting
    fun getShadowfaxFCMNotificationManager(): ShadowfaxNotificationManager {
        return mShadowfaxNotificationManager
    }

    /**
     * Method to create PSA FCM notification manager and add to the list of notification module
     */
    @VisibleForTesting
    internal fun setupPsaModule(isDebug: Boolean) {
        // Every message matched by the "sfx_gen" filter below is forwarded to mPsaHandler.
        val psaCallback = object : ShadowfaxFCMNotificationFilter.INotificationListener {
            override fun onNotificationReceived(message: RemoteMessage) {
                mPsaHandler.onNotificationReceived(message)
            }
        }
        val psaNotificationFilter =
            ShadowfaxFCMNotificationFilter().withNextPath("sfx_gen")
        psaNotificationFilter.notificationListener = psaCallback
        val psaConfig = FCMNotificationListenerConfig.Builder().addNotificationFilter(
            psaNotificationFilter)
            .build()
        // Debug uses endpoint type 2 and everything else uses 1, the same default the create
        // methods use.
        val endpointType: Int = if (isDebug) 2 else 1
        pSAModule = (FCMPsaModule(mShadowfaxNotificationManager, psaConfig, endpointType))
    }

    override val identifiers: Map<String, String> get() {
        val identifiers = super.identifiers.toMutableMap()
        // The Flurry push token is null until one arrives. In that case the key is left out rather
        // than stored without a value.
        FlurryFCMNotification.getInstance().pushToken?.let {
            identifiers["android_registration_id"] = it
        }
        return identifiers
    }

    companion object {
        const val SHADOWFAX_FCM: String = "shadowfax-fcm"

        /**
         * Shadowfax: A pointer to the singleton instance of Shadowfax object.
         */
        @JvmStatic
        fun getInstance(context: Context): ShadowfaxFCM {
            // This is double-checked locking. The outer check skips the lock once an instance
            // exists. The inner check stops two threads that both saw null from creating two
            // instances. @Volatile makes the finished instance visible to all threads.
            if (sInstance == null) {
                synchronized(ShadowfaxFCM::class.java) {
                    if (sInstance == null) {
                        // Only the first caller's context is used, and contexts passed in later
                        // calls are ignored.
                        sInstance = ShadowfaxFCM(context)
                    }
                }
            }
            return sInstance!!
        }

        /**
         * The singleton instance, created lazily by getInstance().
         */
        @VisibleForTesting
        @SuppressLint("StaticFieldLeak")
        @Volatile
        internal var sInstance: ShadowfaxFCM? = null
    }

    /**
     * Notification module endpoint creation is strictly handled by Shadowfax module
     *
     * @param config   FCMNotificationListenerConfig to pass to the flurry SDK
     * @param endpointType notification endpoint type; defaults to 1
     * @return notificationModule
     */
    @JvmOverloads
    fun createNotificationModule(
        config: FCMNotificationListenerConfig,
        endpointType: Int = 1
    ): ShadowfaxFCMNotificationModule {
        // Each call builds a new module on the shared manager. Nothing is cached, so repeated
        // calls give separate modules.
        return ShadowfaxFCMNotificationModule(
            mShadowfaxNotificationManager,
            config,
            endpointType
        )
    }

    /**
     * This method is used as the initializer for ShadowfaxFCMNotificationInjectionModule.
     * @param pushToken Push token post refresh.
     * @param endpointType notification endpoint type; defaults to 1
     * @return notificationModule
     */
    @JvmOverloads
    fun createNotificationInjectionModule(
        pushToken: String?,
        endpointType: Int = 1
    ): ShadowfaxFCMNotificationInjectionModule {
        // Each call builds a new module on the shared manager. A non-empty pushToken is pushed to
        // the manager and to Flurry during construction.
        return ShadowfaxFCMNotificationInjectionModule(
            mShadowfaxNotificationManager,
            pushToken, endpointType
        )
    }

    /**
     * This method is deprecated. Use the one with endpoint type instead. This method is used as the initializer for
     * ShadowfaxFCMNotificationInjectionModule.
     * @param pushToken Push token post refresh.
     * @param settings module settings
     * @return notificationModule
     */
    @Deprecated("Deprecation Message")
    fun createNotificationInjectionModule(
        pushToken: String?,
        settings: NotificationModuleSettings?
    ): ShadowfaxFCMNotificationInjectionModule {
        return ShadowfaxFCMNotificationInjectionModule(
            mShadowfaxNotificationManager,
            pushToken,
            settings
        )
    }

    /**
     * This method is deprecated. Use the one with endpoint type instead. This method is used as the initializer for
     * ShadowfaxFCMNotificationModule.
     * @param config  FCMNotificationListenerConfig to pass to the flurry SDK
     * @param settings NotificationModuleSettings to initialise the notification system
     * @return notificationModule
     */
    @Deprecated("Deprecated!")
    fun createNotificationModule(
        config: FCMNotificationListenerConfig,
        settings: NotificationModuleSettings?
    ): ShadowfaxFCMNotificationModule {
        return ShadowfaxFCMNotificationModule(
            mShadowfaxNotificationManager,
            config,
            settings
        )
    }
}
