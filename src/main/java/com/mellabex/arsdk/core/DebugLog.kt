package com.mellabex.arsdk.core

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

    /** How long starting the ARCore warm-up took, in ms. */
    @JvmStatic
    var warmupDurationMs: Long = 0
}
