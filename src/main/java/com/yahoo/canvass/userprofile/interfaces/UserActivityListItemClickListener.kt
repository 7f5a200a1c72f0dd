/*
 * Callbacks from a comment, reply or vote row of the activity stream to its host. The vote methods
 * receive the vote the message had before the tap, because the message itself has already been
 * changed. More-options also receives the row's position.
 */
package com.yahoo.canvass.userprofile.interfaces

import com.yahoo.canvass.stream.data.entity.message.ContextInfo
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetail
import com.yahoo.canvass.stream.data.entity.message.LinkMessageDetail
import com.yahoo.canvass.stream.data.entity.message.Message

interface UserActivityListItemClickListener {
    fun onContextInfoClicked(contextId: String, contextInfo: ContextInfo)

    fun onLinkMessageClicked(linkMessageDetail: LinkMessageDetail)

    fun onImageMessageClicked(imageMessageDetail: ImageMessageDetail)

    fun onMessageClicked(message: Message)

    fun onReplyButtonClicked(message: Message)

    fun onUpVoteClicked(message: Message, previousVoteType: String?)

    fun onDownVoteClicked(message: Message, previousVoteType: String?)

    fun onMoreOptionsClicked(message: Message, position: Int)
}
