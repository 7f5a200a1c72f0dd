package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.util.Log
import com.dratemex.mobile.client.android.log.CrashTagManager
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.log.TinyLoggerListener
import com.dratemex.mobile.client.android.log.TinyRateLimitingLoggerConfig
import com.dratemex.mobile.client.android.log.TinyRateLimitingLoggerListener
import com.yahoo.mobile.client.share.crashmanager.YCrashManager

/**
 * Sends TinyLoggerBase crash tags and breadcrumbs to YCrashManager, and reports logged errors
 * there as handled exceptions.
 */
fun initTopLevelYCrashManagerExceptionHandling(tinyLoggerBase: TinyLoggerBase, config: TinyRateLimitingLoggerConfig,
                                               useYCrashManagerQuery: () -> Boolean = { true }) {
    tinyLoggerBase.clear()
    tinyLoggerBase.setCrashTagManager(object : CrashTagManager {
        override fun addTags(tags: Map<String, String>) {
            YCrashManager.addTags(tags)
        }

        override fun leaveBreadcrumb(breadcrumb: String?) {
            YCrashManager.leaveBreadcrumb(breadcrumb)
        }

        override fun leaveBreadcrumb2(breadcrumb: String?) {
            YCrashManager.leaveBreadcrumb2(breadcrumb)
        }

        override fun clearTags() {
            YCrashManager.clearTags()
        }
    })
    tinyLoggerBase.addListener(
            TinyRateLimitingLoggerListener(config, object : TinyLoggerListener {
                override fun logE(tag: String, msg: String, e: Throwable) {
                    // The query runs on every error, so reporting can be turned off at runtime. By
                    // default it always reports.
                    if (useYCrashManagerQuery()) {
                        // thrown and caught, then reported as a handled exception
                        try {
                            throw UnifiedPlayerSDKTopLevelException(tag, msg, e)
                        } catch (t: UnifiedPlayerSDKTopLevelException) {
                            // A failure while reporting goes only to logcat, so it never reaches
                            // the caller.
                            try {
                                YCrashManager.logHandledException(t)
                            } catch (ex: Exception) {
                                Log.e("UnifiedPlayerSdk", "exception logging to YCrashManager", ex)
                            }
                        }
                    }
                }
            }))
}
