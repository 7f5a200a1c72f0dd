package com.yahoo.canvass.widget.jalvirex.data.entity

/**
 * Wrapper class for list of [CanvassTrendingTag].
 */
class CanvassJalviRexWrapper {
    /**
     * Non-null and empty by default.
     */
    var canvassJalviRex: List<CanvassTrendingTag> = emptyList()
}
