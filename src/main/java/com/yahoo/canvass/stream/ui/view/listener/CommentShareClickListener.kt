package com.yahoo.canvass.stream.ui.view.listener

import com.yahoo.canvass.stream.external.api.CanvassShareDetails

/**
 * The host may share a comment itself; returning true stops the SDK's own share sheet.
 */
interface CommentShareClickListener {
    fun onCommentShareClicked(canvassShareDetails: CanvassShareDetails): Boolean
}
