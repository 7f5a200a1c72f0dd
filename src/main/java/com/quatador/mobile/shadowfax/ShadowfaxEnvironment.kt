package com.quatador.mobile.shadowfax

import android.content.Context

import androidx.annotation.IntDef
import androidx.annotation.VisibleForTesting

import okhttp3.OkHttpClient

/**
 * Environment variables for Shadowfax APIs. This class can be used to override default Shadowfax
 * configuration values, like the [okhttp3.OkHttpClient] used by Shadowfax API calls and others.
 *
 * * [.getOkHttpClient]  * [.getMaxActiveNotificationsCount]   *
 * [.isCancellingOldestActiveNotificationEnabled]
 *
 */
object ShadowfaxEnvironment {
    @VisibleForTesting
    @JvmField
    internal var sConfig: Config? = null
    const val ENDPOINT_TYPE_PROD = 1
    const val ENDPOINT_TYPE_STAGING = 2

    /**
     * IntDef lets lint flag other ints at call sites. SOURCE retention means no check happens at
     * runtime, which is why validateEndpointType exists.
     */
    @IntDef(ENDPOINT_TYPE_PROD, ENDPOINT_TYPE_STAGING)
    @Retention(AnnotationRetention.SOURCE)
    annotation class EndpointType

    @JvmStatic
    fun validateEndpointType(endpointType: Int) {
        // Only 1 and 2 are accepted. Any other value throws IllegalArgumentException.
        if (ENDPOINT_TYPE_PROD != endpointType && ENDPOINT_TYPE_STAGING != endpointType) {
            throw IllegalArgumentException("wrong endpoint type!")
        }
    }

    /**
     * return `true` if cancelling active notification feature is enabled.
     */
    @JvmStatic
    @VisibleForTesting
    fun isCancellingOldestActiveNotificationEnabled(appContext: Context): Boolean {
        buildConfigIfNotSet(appContext)
        return getConfig(appContext).enableCancelOldestActiveNotification
    }

    /**
     * returns the set or default active notification limit.
     */
    @JvmStatic
    @VisibleForTesting
    fun getMaxActiveNotificationsCount(appContext: Context): Int {
        buildConfigIfNotSet(appContext)
        return getConfig(appContext).maxActiveNotificationsCount
    }

    /**
     * Returns the active [ShadowfaxNotificationListener] that Shadowfax push service will
     * invoke. If set through [setConfig], this method will return that listener instance
     * else will return null.
     *
     * @return [ShadowfaxNotificationListener] instance, or null if not set through
     * [setConfig]
     */
    @JvmStatic
    @get:VisibleForTesting
    val notificationListener: ShadowfaxNotificationListener?
        get() {
            // This never builds a config. It returns null when setConfig has not been called, and
            // also when the default config is in use.
            return if (null != sConfig) sConfig?.shadowfaxNotificationListener else null
        }

    /**
     * Sets custom configuration for Shadowfax push api
     *
     * @param appContext any Context object
     * @param builder A [com.quatador.mobile.shadowfax.ShadowfaxEnvironment.Config.Builder] object.
     */
    @JvmStatic
    @Synchronized
    fun setConfig(appContext: Context, builder: Config.Builder) {
        // The whole config is replaced and nothing is merged from an earlier call. A builder
        // without a client makes init create a new OkHttpClient on every call.
        sConfig = builder.build(appContext)
    }

    @VisibleForTesting
    @Synchronized
    internal fun getConfig(appContext: Context): Config {
        // The default config is built lazily. Doing this inside the lock keeps concurrent callers
        // from each building one.
        if (null == sConfig) {
            // Initialize with all default values
            setConfig(appContext, Config.Builder())
        }
        return sConfig!!
    }

    @JvmStatic
    @VisibleForTesting
    @Synchronized
    internal fun buildConfigIfNotSet(appContext: Context) {
        getConfig(appContext)
        getHttpClient(appContext)
    }

    @JvmStatic
    @VisibleForTesting
    @Synchronized
    internal fun getHttpClient(appContext: Context): OkHttpClient {
        val config = getConfig(appContext)
        // Config's init always sets a client, so this branch only runs if the public sOkHttpClient
        // field was set to null afterwards.
        if (config.sOkHttpClient == null) {
            config.sOkHttpClient = ShadowfaxUtil.createOkHttpClient(appContext)
        }
        return config.sOkHttpClient!!
    }

    @JvmStatic
    @VisibleForTesting
    internal fun getOkHttpClient(appContext: Context): OkHttpClient {
        buildConfigIfNotSet(appContext)
        // buildConfigIfNotSet has just made sure the current config holds a client, so the !! only
        // fails if sConfig was set to null or replaced in between.
        return getConfig(appContext).sOkHttpClient!!
    }

    /**
     * Shadowfax environment configuration class
     */
    class Config private constructor(context: Context, builder: Builder) {
        @JvmField
        var sOkHttpClient: OkHttpClient?
        @JvmField
        var enableCancelOldestActiveNotification = true
        @JvmField
        var maxActiveNotificationsCount = DEFAULT_MAX_ACTIVE_NOTIFICATION_COUNT
        @JvmField
        var shadowfaxNotificationListener: ShadowfaxNotificationListener?

        class Builder {
            @JvmField
            var mOkHttpClient: OkHttpClient? = null
            @JvmField
            var enableCancelOldestActiveNotification = true
            @JvmField
            var maxActiveNotificationsCount = DEFAULT_MAX_ACTIVE_NOTIFICATION_COUNT
            @JvmField
            var shadowfaxNotificationListener: ShadowfaxNotificationListener? = null

            /**
             * Sets maximum active notification count that should be created by Shadowfax in
             * an [android.app.NotificationManager].
             *
             * Default value: 24
             *
             * @param count max active notifications allowed
             * @return [com.quatador.mobile.shadowfax.ShadowfaxEnvironment.Config.Builder]
             * instance
             */
            fun setMaxActiveNotificationsCount(count: Int): Builder {
                // The count is stored as given, with no range check.
                this.maxActiveNotificationsCount = count
                return this
            }

            /**
             * Enables or disables automatic cancellation of the oldest active notification for
             * the incoming notification.
             *
             *
             * Default value: true (enabled)
             *
             * @param enable enables cancellation of oldest notification
             * @return [com.quatador.mobile.shadowfax.ShadowfaxEnvironment.Config.Builder]
             * instance
             */
            fun enableCancelOldestActiveNotification(enable: Boolean): Builder {
                enableCancelOldestActiveNotification = enable
                return this
            }

            /**
             * Sets [okhttp3.OkHttpClient] to be used internally by Shadowfax push api calls.
             *
             *
             * **Note:** Developer should make sure to pass application interceptors, if needed,
             * while creating the client to be passed to this method.
             *
             *
             * If no client is set, a shared client is created by Shadowfax.
             *
             * @param okHttpClient any [okhttp3.OkHttpClient] instance
             * @return [com.quatador.mobile.shadowfax.ShadowfaxEnvironment.Config.Builder]
             * instance
             */
            fun setOkHttpClient(okHttpClient: OkHttpClient?): Builder {
                mOkHttpClient = okHttpClient
                return this
            }

            /**
             * Sets a listener to Shadowfax push service to notify developer about a new notification
             * data payload. Default value: `null`
             *
             * See [ShadowfaxNotificationListener] to know more about how to use this feature
             *
             * @param listener notification listener
             * @return [com.quatador.mobile.shadowfax.ShadowfaxEnvironment.Config.Builder]
             * instance
             */
            fun setShadowfaxNotificationListener(listener: ShadowfaxNotificationListener?): Builder {
                this.shadowfaxNotificationListener = listener
                return this
            }

            /**
             * build and return a config, set to this builder
             *
             * @return [com.quatador.mobile.shadowfax.ShadowfaxEnvironment.Config] object
             */
            @Synchronized
            fun build(appContext: Context): Config {
                // The builder's fields are copied into the Config here, so later changes to the
                // builder do not affect a Config that was already built.
                return Config(appContext, this)
            }
        }

        init {

            // If not passed by users, create shared client
            sOkHttpClient = builder.mOkHttpClient ?: ShadowfaxUtil.createOkHttpClient(context)
            enableCancelOldestActiveNotification = builder.enableCancelOldestActiveNotification
            maxActiveNotificationsCount = builder.maxActiveNotificationsCount
            shadowfaxNotificationListener = builder.shadowfaxNotificationListener
        }

        companion object {
            const val DEFAULT_MAX_ACTIVE_NOTIFICATION_COUNT = 24
        }
    }

    /**
     * ShadowfaxCache.getRivendellEndpoint returns these defaults when no endpoint override is
     * stored.
     */
    const val PROD_ENDPOINT: String = "https://api.push.portal.example"
    const val STAGING_ENDPOINT: String = "https://dev-int-api.push.portal.example"
}
