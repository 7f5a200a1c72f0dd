/*
 * Callbacks that tell the host of each user action, each given the screen's CanvassParams and the
 * message; StreamFragment fires the vote and delete ones.
 */
package com.yahoo.canvass.stream.external.api

import com.yahoo.canvass.stream.data.entity.message.Message

/**
 * Told of the user's actions on comments.
 */
interface StreamEventsListener {
    fun onUpVote(canvassParams: CanvassParams, message: Message)

    fun onDownVote(canvassParams: CanvassParams, message: Message)

    fun onClearVote(canvassParams: CanvassParams, message: Message)

    fun onCommentDeleted(canvassParams: CanvassParams, message: Message)

    fun onCommentPosted(canvassParams: CanvassParams, message: Message)
}
