/*
 * Makes a fresh random UUID string that identifies one player instance.
 */
package com.dratemex.mobile.client.android.analytics

import java.util.UUID

object TelemetryUtil {

    @JvmStatic
    fun generatePlayerInstanceGUID(): String = UUID.randomUUID().toString()
}
