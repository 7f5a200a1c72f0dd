package com.dratemex.mobile.client.android.log

/**
 * How many errors may pass in each interval: at most [maxLogsPerTimeInterval] in all and
 * [maxLogsPerStackTracePerInterval] of any one stack trace.
 */
data class TinyRateLimitingLoggerConfig @JvmOverloads constructor(
    val timeIntervalSeconds: Long = 1800L,
    val maxLogsPerTimeInterval: Int = 5,
    val maxLogsPerStackTracePerInterval: Int = 2
)
