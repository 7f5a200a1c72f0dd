/*
 * Counts trending-tag tooltip displays and says whether to show it again.
 */
package com.yahoo.canvass.stream.store

interface CanvassSharedStore {
    fun incrementTrendingTagTooltipDisplayCount()

    fun shouldDisplayTrendingTagTooltip(): Boolean
}
