package com.yahoo.canvass.widget.trendingtags.external.api

import com.yahoo.canvass.stream.external.api.CanvassParams

/**
 * Told when the user picks trending tags.
 */
interface TrendingTagsListener {
    fun onTrendingTagClicked(canvassParams: CanvassParams, tags: List<String>)
}
