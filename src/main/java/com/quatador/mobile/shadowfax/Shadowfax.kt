/*
 * Starts the push SDK and drives its own registration for internal notifications. The constructor
 * builds the lifecycle observer, sets up environment config and the network API, registers this
 * object with PrivacyManager, creates the notification handler, logs an init event and records two
 * startup timings. The pSAModule must be assigned before registerShadowfaxPSA is called. With no
 * push token yet, that call registers a token listener, which on the first token removes itself
 * and registers. Otherwise it registers at once. The companion keeps the context of the last
 * constructed instance, and its static methods do nothing until one exists.
 */
package com.quatador.mobile.shadowfax

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import com.flurry.android.marketing.core.FlurryMarketingCoreModule
import com.quatador.mobile.analytics.performance.PerformanceUtil
import com.quatador.mobile.privacy.PrivacyClient
import com.quatador.mobile.privacy.PrivacyManager
import com.yahoo.data.bcookieprovider.BCookieProvider
import com.yahoo.data.bcookieprovider.BCookieProviderFactory
import com.yahoo.mobile.client.share.crashmanager.YCrashManager
import kotlin.UninitializedPropertyAccessException
import kotlin.jvm.JvmField
import org.json.JSONObject
import java.util.LinkedHashMap

/**
 * It answers PrivacyManager through the context and identifiers overrides.
 */
open class Shadowfax(context: Context, shadowfaxNotificationManager: ShadowfaxNotificationManager) :
    PrivacyClient {
    /**
     * This stays null until the pSAModule setter runs, and the getter throws while it is null.
     */
    private var mPsaModule: ShadowfaxNotificationModule? = null

    @JvmField
    var mLifecycleObserver: AppLifecycleObserver

    @JvmField
    var mPsaTokenChangeListener: TokenChangeListener

    @JvmField
    var mPsaRegisterCallback: IRequestCallback

    @JvmField
    var mContext: Context

    @JvmField
    var mShadowfaxNotificationManager: ShadowfaxNotificationManager

    @JvmField
    var mPsaHandler: ShadowfaxPSANotification

    /**
     * Both listener fields read getters that create a new anonymous object on each call, and the
     * token listener captures this instance. sContext is assigned here so the companion methods
     * can act.
     */
    init {
        mLifecycleObserver = AppLifecycleObserver(context, shadowfaxNotificationManager)
        mPsaTokenChangeListener = psaTokenChangeListener
        mPsaRegisterCallback = psaRegisterCallback
        // elapsedRealtime is a monotonic clock, so wall-clock changes during startup do not skew
        // the timings.
        val startTime = SystemClock.elapsedRealtime()
        sContext = context
        mContext = context
        mShadowfaxNotificationManager = shadowfaxNotificationManager
        ShadowfaxEnvironment.buildConfigIfNotSet(context)
        ShadowfaxNetworkAPI.init(context)
        registerPrivacyClient()
        mPsaHandler = ShadowfaxPSAHandler(mContext, mShadowfaxNotificationManager)
        EventLogger.getInstance().logNonUserInteractionEvent("shfx_sdk_initialized", null)
        val telvevelProviderTime = SystemClock.elapsedRealtime()
        val telveVelProvider: BCookieProvider = BCookieProviderFactory.getDefault(context)
        // The callback ignores its result, so only the call is made. The "telvevel_provider_init"
        // timing covers getting the provider and making this call.
        telveVelProvider.refresh { _, _ ->
            // no-op
        }
        PerformanceUtil.setExtraCustomParams(
            "telvevel_provider_init",
            SystemClock.elapsedRealtime() - telvevelProviderTime
        )
        PerformanceUtil.setExtraCustomParams(
            "shadowfax_init",
            SystemClock.elapsedRealtime() - startTime
        )
    } // constructor

    /**
     * method to get identifiers
     *
     * @return a map of identifiers
     */

    override val context: Context
        get() = mContext

    /**
     * Builds a new one-entry map on each read, holding the legacy device id under
     * "messaging_sdk_device_id".
     */
    override val identifiers: Map<String, String>
        get() {
            val idsMap: MutableMap<String, String> = LinkedHashMap()
            val messagingSDKDeviceId = DeviceIdentifiers.getLegacyDeviceId(mContext)
            idsMap["messaging_sdk_device_id"] = messagingSDKDeviceId
            return idsMap
        }

    @Synchronized
    fun setCallbackHandler(callbackHandler: Handler?) {
        FlurryMarketingCoreModule.setCallbackHandler(callbackHandler)
    }

    /**
     * This throws UninitializedPropertyAccessException until it is set. Every PSA method below and
     * the token listener read it, so each of them fails the same way before assignment.
     */
    var pSAModule: ShadowfaxNotificationModule
        get() = if (mPsaModule != null) mPsaModule!! else {
            throw UninitializedPropertyAccessException("!!! mPsaModule has not been initialized")
        }
        set(psaModule) {
            mPsaModule = psaModule
        }

    /**
     * Each read returns a new callback. On error, it reports errorMsg to the crash manager as a
     * handled exception.
     */
    @get:VisibleForTesting
    val psaRegisterCallback: IRequestCallback
        get() = object : IRequestCallback {
            override fun onSuccess() {
                println("+++ getPsaRegisterCallback.onSuccess()")
            }

            override fun onError(requestErrorCode: Int, errorMsg: String) {
                val msg = "+++ getPsaRegisterCallback.onError($requestErrorCode, $errorMsg)"
                println(msg)
                YCrashManager.logHandledException(RuntimeException(errorMsg))
            }
        }

    /**
     * Removes itself using the same id that listenForShadowfaxTokenChange registers under, then
     * registers. That makes one registration per listen.
     */
    @get:VisibleForTesting
    val psaTokenChangeListener: TokenChangeListener
        get() = object : TokenChangeListener {
            override fun onTokenChange(pushToken: String) {
                pSAModule.unRegisterTokenChangeListener("sfx_internal_token_listener_id")
                registerForPSANotifications()
            }
        }

    @VisibleForTesting
    internal fun internalGetPSAModule(): ShadowfaxNotificationModule {
        return pSAModule
    }

    @VisibleForTesting
    internal fun internalSetPSAModule(psaModule: ShadowfaxNotificationModule) {
        pSAModule = psaModule
    }

    /**
     * Registers the observer that the constructor created.
     */
    fun registerProcessLifeCycleEvents(
        context: Context,
        shadowfaxNotificationManager: ShadowfaxNotificationManager
    ) {
        mLifecycleObserver.register()
    }

    fun registerPrivacyClient() {
        PrivacyManager.registerClient(this)
    }

    fun listenForShadowfaxTokenChange() {
        pSAModule.registerTokenChangeListener("sfx_internal_token_listener_id", mPsaTokenChangeListener)
    }

    /**
     * Builds a request with app notifications enabled and reports the outcome to
     * mPsaRegisterCallback.
     */
    fun registerForPSANotifications() {
        val registerRequest = RegisterRequest.Builder()
            .enableAppNotification(true)
            .build()
        pSAModule.register(registerRequest, mPsaRegisterCallback)
    }

    /**
     * Picks the path from the module's current token: null means wait for a token through the
     * listener, and anything else means register now.
     */
    fun registerShadowfaxPSA() {
        if (pSAModule.pushToken == null) {
            listenForShadowfaxTokenChange()
        } else {
            registerForPSANotifications()
        }
    }

    /**
     * This does nothing until some instance has set sContext. Otherwise it stores the listener in
     * the shared environment config.
     */
    fun setShadowfaxNotificationListener(listener: ShadowfaxNotificationListener?) {
        if (sContext != null) {
            ShadowfaxEnvironment.getConfig(sContext!!)
                .shadowfaxNotificationListener = listener
        }
    }

    interface TokenChangeListener {
        fun onTokenChange(pushToken: String)
    } // interface TokenChangeListener

    companion object {
        private val TAG = "Shadowfax"

        @JvmField
        @VisibleForTesting
        var sIsInitialized = false

        /**
         * Each constructor overwrites this, so the static methods use the context of the last
         * instance created.
         */
        @JvmField
        var sContext: Context? = null

        /**
         * The remote config manager always receives the configuration. The endpoint update that
         * follows is skipped when sContext or jsonObject is null.
         */
        @JvmStatic
        fun onConfigurationChanged(jsonObject: JSONObject?) {
            ShadowfaxRemoteConfigManager.onConfigurationChanged(jsonObject)
            updateRivendellEndpoint(jsonObject)
        }

        /**
         * method to update rivendell endpoint from app config
         *
         * @param jsonObject json configuration fetched from server
         */
        @Synchronized
        fun updateRivendellEndpoint(jsonObject: JSONObject?) {
            // The `!!` is needed because a mutable nullable companion property cannot be
            // smart-cast after the check.
            if (sContext != null && jsonObject != null) {
                ShadowfaxRemoteConfigManager.updateRivendellEndpoint(
                    jsonObject,
                    (sContext)!!
                )
            }
        }
    } // object Companion
}
