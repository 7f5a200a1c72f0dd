package com.mellabex.arsdk.core

import android.content.Context
import com.mellabex.arsdk.BuildConfig
import com.mellabex.arsdk.api.RYOTARExperienceProviderLogListener

/**
 * The SDK's global debug switches and log settings.
 */
object DebugLog {

    /** Debug output and assertion reports; on in snapshot builds. */
    @JvmStatic
    var enabled: Boolean = BuildConfig.SNAPSHOT_BUILD

    @JvmStatic
    var verboseLogging: Boolean = false

    @JvmStatic
    var debugVersionOverlayVisible: Boolean = false

    @JvmStatic
    var logListener: RYOTARExperienceProviderLogListener? = null

    /** The SDK's one service locator; null until first needed and after release. */
    @JvmStatic
    var serviceLocator: ServiceLocator? = null

    /** The SDK's service locator, made on first use from the application context. */
    @JvmStatic
    fun serviceLocatorFor(context: Context): ServiceLocator =
        serviceLocator ?: createServiceLocator(context.applicationContext).also { serviceLocator = it }

    /** Same as [serviceLocatorFor]. */
    @JvmStatic
    fun findServiceLocator(context: Context): ServiceLocator = serviceLocatorFor(context)

    private fun createServiceLocator(context: Context): ServiceLocator {
        val logger = Logger("ARSDK", null)
        val store = Store(AppState(), AppReducer)
        return ServiceLocator(
            mapOf(
                Context::class.java to context,
                Logger::class.java to logger,
                Store::class.java to store,
                DeviceCapabilitiesService::class.java to DeviceCapabilitiesService(context, logger),
                ExperienceService::class.java to ExperienceService(context, logger),
                ValidatorService::class.java to ValidatorService(),
                AssetFetcherService::class.java to AssetFetcherService(context, logger),
                ImageLoader::class.java to ImageLoader(store),
                EnvironmentMapLoader::class.java to EnvironmentMapLoader(store),
                AudioService::class.java to AudioService(context),
            )
        )
    }

    @JvmStatic
    val debugEnabled: Boolean get() = enabled

    @JvmStatic
    val isDebug: Boolean get() = enabled

    @JvmStatic
    val isEnabled: Boolean get() = enabled

    @JvmStatic
    val assertionsEnabled: Boolean get() = enabled

    /** This object, for callers that reach the locator through an instance. */
    @JvmStatic
    val instance: DebugLog get() = this

    /** The locator made by [serviceLocatorFor]; the SDK's entry points make it first. */
    fun serviceLocator(): ServiceLocator =
        serviceLocator ?: throw IllegalStateException("The AR SDK was not started")

    /** Same as [serviceLocator]. */
    @JvmStatic
    fun get(): ServiceLocator = serviceLocator()

    /** Hands out the locator. */
    @JvmStatic
    val serviceLocatorFactory: ServiceLocatorFactory get() = ServiceLocatorFactory

    object ServiceLocatorFactory {
        fun create(): ServiceLocator = serviceLocator()
    }

    fun logError(message: String) {
        Logger("ARSDK", null).error(message)
    }

    /** Reports a broken assumption: thrown when debugging, logged otherwise. */
    @JvmStatic
    fun smartAssert(condition: Boolean, message: String = "[ARSDK] Assertion failed") {
        if (!condition) smartAssertFailure(message)
    }

    @JvmStatic
    fun smartAssertFailure(message: String) {
        if (enabled) throw AssertionError(message)
        logError(message)
    }

    @JvmStatic
    fun assertTrue(condition: Boolean, message: String) = smartAssert(condition, message)

    @JvmStatic
    fun assert(condition: Boolean, message: String) = smartAssert(condition, message)

    /** How long starting the ARCore warm-up took, in ms. */
    @JvmStatic
    var warmupDurationMs: Long = 0
}
