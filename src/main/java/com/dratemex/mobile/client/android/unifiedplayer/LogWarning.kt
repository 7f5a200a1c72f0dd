package com.dratemex.mobile.client.android.unifiedplayer

/**
 * This package reports OMSDK load failures here with code "37".
 */
interface LogWarning {
    /**
     * Logs a warning.
     *
     * @param affectedSiteId siteId
     * @param reason Detailed description of the issue
     * @param errorCode Error code, e.g. 37 for loader errors.
     */
    fun logWarning(affectedSiteId: String, reason: String, errorCode: String)
}
