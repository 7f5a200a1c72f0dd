/*
 * Holds the registration values that NielsenAnalytics copies into every event map; any of them may
 * be null, which becomes an empty string there.
 */
package com.dratemex.mobile.client.android.nielsen

/**
 * The app's Nielsen registration: app id, name and version.
 */
data class NielsenParams(val appId: String?, val appName: String?, val appVersion: String?) {

    /**
     * Each setter returns the builder for chaining, and values never set stay null.
     */
    class Builder {
        private var appId: String? = null
        private var appName: String? = null
        private var appVersion: String? = null

        fun setAppId(appId: String?) = apply { this.appId = appId }
        fun setAppName(appName: String?) = apply { this.appName = appName }
        fun setAppVersion(appVersion: String?) = apply { this.appVersion = appVersion }
        fun build() = NielsenParams(appId, appName, appVersion)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
