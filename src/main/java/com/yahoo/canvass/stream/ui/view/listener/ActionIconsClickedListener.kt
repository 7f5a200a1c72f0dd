/*
 * Callbacks that carry taps on a stream back to its screen. StreamFragment implements this
 * interface and passes itself to its StreamAdapter. It turns votes, deletes and reposts into
 * presenter calls, and tags, replies and profiles into new activities.
 */
package com.yahoo.canvass.stream.ui.view.listener

import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.Message

/**
 * Receives the taps on a stream's messages, tabs and tags.
 */
interface ActionIconsClickedListener {
    /**
     * In StreamFragment, voteType "up" or "down" picks the vote, and any other value clears it.
     */
    fun onVoteIconClicked(message: Message, voteType: String, previousVoteType: String)

    fun onReplyIconClicked(message: Message, isReplyCountClicked: Boolean)

    fun onMoreOptionsIconClicked(message: Message, position: Int)

    fun onUserProfileClicked(author: Author)

    fun onUserSignInRequired()

    fun onSortByTabClicked()

    fun onSortByTabExpanded(isExpanded: Boolean)

    fun onTagClicked(tag: String)

    fun onJalviRexClicked(tags: List<String>)

    fun onCommentTagsClicked(tag: String)

    fun onDeleteClicked(message: Message)

    fun onDeleteInUnpostedStateClicked(message: Message)

    fun onCancelInErrorStateClicked(message: Message)

    fun onRepostInErrorStateClicked(message: Message)
}
