package com.dratemex.mobile.client.android.videoconfig.config

/**
 * Values the app sets while running, which win over the remote config's values.
 */
class RuntimeConfigProvider {

    /** Set by the app to force crash reporting of the player on or off; null leaves the config's value. */
    var yCrashManagerEnabled: Boolean? = null

    fun getFinalYCrashManagerEnabled(configValue: Boolean): Boolean = yCrashManagerEnabled ?: configValue

    companion object {
        val instance: RuntimeConfigProvider = RuntimeConfigProvider()
    }
}
