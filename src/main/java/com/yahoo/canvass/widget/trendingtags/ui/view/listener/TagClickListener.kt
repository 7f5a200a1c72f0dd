package com.yahoo.canvass.widget.trendingtags.ui.view.listener

/**
 * Told with the selected tags when a tag chip is tapped.
 */
interface TagClickListener {
    fun onTagClicked(tags: List<String>)
}
