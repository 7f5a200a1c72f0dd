/*
 * Persists a tooltip display counter in private SharedPreferences named after the class. Callers
 * bump the counter with incrementTrendingTagTooltipDisplayCount and ask
 * shouldDisplayTrendingTagTooltip whether the stored count equals the threshold.
 */
package com.yahoo.canvass.stream.store

import android.content.Context
import android.content.SharedPreferences
import javax.inject.Inject

class CanvassSharedStoreImpl @Inject constructor(context: Context) : CanvassSharedStore {

    private val sharedPreferences: SharedPreferences

    init {
        sharedPreferences = context.getSharedPreferences(
                TAG, Context.MODE_PRIVATE)
    }

    override fun incrementTrendingTagTooltipDisplayCount() {
        val count = sharedPreferences.getInt(KEY_TRENDING_TAG_TOOLTIP_COUNT, 0)

        // Read-then-write without locking; apply() commits to memory at once and writes to disk in
        // the background.
        sharedPreferences.edit().putInt(KEY_TRENDING_TAG_TOOLTIP_COUNT, count + 1).apply()
    }

    override fun shouldDisplayTrendingTagTooltip(): Boolean {
        // Equality rather than a minimum: a missing key reads as 0 and gives false, one increment
        // gives 1 and true, a second increment gives 2 and false again.
        return sharedPreferences.getInt(KEY_TRENDING_TAG_TOOLTIP_COUNT, 0) ==
                TRENDING_TAG_TOOLTIP_DISPLAY_THRESHOLD
    }

    companion object {
        private const val TAG = "CanvassSharedStoreImpl"

        private const val KEY_TRENDING_TAG_TOOLTIP_COUNT = "KEY_TRENDING_TAG_TOOLTIP_COUNT"
        private const val TRENDING_TAG_TOOLTIP_DISPLAY_THRESHOLD = 1
    }
}
