/*
 * Mutable holder for width and height already used by children.
 */
package com.yahoo.canvass.stream.ui.view.layout

data class CustomLayoutDimensions(
    var widthUsed: Int = 0,
    var heightUsed: Int = 0
)
