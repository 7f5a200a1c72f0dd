/*
 * Builds the macro map for one ad event's VAST tracking URLs and pairs it with those URLs in a
 * CommonVastData; each build() call draws a fresh cache-busting number.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast

import com.dratemex.mobile.client.android.sapiMediaItemProvider.VastMacros
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.CommonSapiDataBuilderInputs
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.data.CommonVastData
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Builds the VAST data of one ad event: its tracking URLs and the macro values taken from the
 * break item (asset URI) and the player position (content playhead).
 */
class CommonSapiVastDataBuilder(
    private val trackingUrls: List<String>,
    private val commonSapiDataBuilderInputs: CommonSapiDataBuilderInputs
) {
    fun build(): CommonVastData {
        // An absent asset URI becomes an empty string, so every macro maps to a non-null value;
        // the cache buster is a random 0 to 99,999,999 padded to eight digits, so 4213 becomes
        // 00004213.
        val macros = mapOf(
            VastMacros.ASSETURI.macro to (commonSapiDataBuilderInputs.breakItem.assetURI ?: ""),
            VastMacros.CONTENTPLAYHEAD.macro to formatPlayhead(commonSapiDataBuilderInputs.currentPositionMs),
            VastMacros.CACHEBUSTING.macro to String.format(Locale.US, "%08d", Random.nextInt(0, 100_000_000))
        )
        return CommonVastData(trackingUrls, macros)
    }

    /**
     * Renders milliseconds as HH:MM:SS.mmm: 3,723,045 ms gives 01:02:03.045, and a negative
     * position prints as 00:00:00.000.
     */
    private fun formatPlayhead(positionMs: Long): String {
        val ms = if (positionMs < 0) 0 else positionMs
        return String.format(
            Locale.US, "%02d:%02d:%02d.%03d",
            TimeUnit.MILLISECONDS.toHours(ms),
            TimeUnit.MILLISECONDS.toMinutes(ms) % 60,
            TimeUnit.MILLISECONDS.toSeconds(ms) % 60,
            ms % 1000
        )
    }
}
