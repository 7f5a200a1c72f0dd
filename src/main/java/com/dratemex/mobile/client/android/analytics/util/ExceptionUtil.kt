/*
 * Renders a throwable and its chain of causes as one Android log string.
 */
package com.dratemex.mobile.client.android.analytics.util

import android.util.Log

object ExceptionUtil {

    @JvmStatic
    fun turnExceptionToString(e: Throwable): String = Log.getStackTraceString(e)
}
