package com.yahoo.canvass.stream.external.api

/**
 * The host may handle a tap on a comment's context title; returning true stops the SDK's own handling.
 */
interface CommentTitleClickListener {
    fun onCommentTitleClicked(commentClickDetails: CommentClickDetails): Boolean
}
