/*
 * Wraps a logged error with its tag and message for crash reporting.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui

internal class UnifiedPlayerSDKTopLevelException(tag: String, msg: String, e: Throwable) : RuntimeException("tag=$tag msg=$msg", e)
