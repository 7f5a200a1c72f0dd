package com.yahoo.canvass.widget.jalvirex.ui.view

/**
 * Class for tags which should appear on the tagview.
 */
class Tag internal constructor(var text: String) {
    /**
     * Stays 0 until a caller assigns it.
     */
    var id = 0
}
