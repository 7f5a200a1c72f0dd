package com.mellabex.arsdk.core

/**
 * The overlay that asks the user to scan for a surface while AR looks for a plane.
 */
interface ScanOverlay {
    fun show()

    fun hide()
}
