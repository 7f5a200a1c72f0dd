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
        return ServiceLocator(
            mapOf(
                Context::class.java to context,
                Logger::class.java to logger,
                Store::class.java to Store(AppState(), AppReducer),
                DeviceCapabilitiesService::class.java to DeviceCapabilitiesService(context, logger)
            )
        )
    }

    /** How long starting the ARCore warm-up took, in ms. */
    @JvmStatic
    var warmupDurationMs: Long = 0
}
