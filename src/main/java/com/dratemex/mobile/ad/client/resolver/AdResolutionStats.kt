/*
 * Timing for one ad resolution; -1 marks a measurement not taken.
 */
package com.dratemex.mobile.ad.client.resolver

data class AdResolutionStats(
    val networkLatencyMs: Long = -1L,
    val responseParseTimeMs: Long = -1L
)
