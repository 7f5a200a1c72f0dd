/*
 * Single no-argument callback fired for a view-newer-replies click.
 */
package com.yahoo.canvass.stream.ui.view.listener

interface OnViewNewerRepliesClick {
    fun onViewNewerRepliesClicked()
}
