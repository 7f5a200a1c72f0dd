/*
 * Exposes one message's author, first link and image detail, reaction counts and vote, read from
 * the message on every access, and forwards taps to the row's listener. Vote taps change the
 * message object before notifying, so the listener gets the updated message together with the vote
 * from before the tap.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetail
import com.yahoo.canvass.stream.data.entity.message.LinkMessageDetail
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.message.ReactionStats
import com.yahoo.canvass.userprofile.interfaces.FollowingUserActivityListItemClickListener
import com.yahoo.canvass.userprofile.interfaces.UserActivityListItemClickListener

/**
 * One message of an activity row. A vote tap flips the message's own vote and count first, then
 * tells the listener the vote that it had before.
 */
class UserActivityMessageViewModel(
    val message: Message?,
    private val listener: UserActivityListItemClickListener,
    private val item: UserActivityListItemViewModel
) {
    val author: Author? get() = message?.meta?.author
    val linkMessage: LinkMessageDetail? get() = message?.details?.linkMessageDetails?.firstOrNull()
    val imageMessage: ImageMessageDetail? get() = message?.details?.imageMessageDetails?.firstOrNull()
    val reactionStats: ReactionStats? get() = message?.reactionStats
    val vote: String? get() = message?.vote

    fun onMoreOptionsClicked() {
        // The position comes from the owning row item at tap time.
        message?.let { listener.onMoreOptionsClicked(it, item.position) }
    }

    fun onUserProfileClicked() {
        // Profile taps are dropped unless the listener also implements
        // FollowingUserActivityListItemClickListener.
        val author = author ?: return
        (listener as? FollowingUserActivityListItemClickListener)?.onUserProfileClicked(author)
    }

    fun onMessageClicked() {
        message?.let { listener.onMessageClicked(it) }
    }

    fun onLinkMessageClicked() {
        linkMessage?.let { listener.onLinkMessageClicked(it) }
    }

    fun onImageMessageClicked() {
        imageMessage?.let { listener.onImageMessageClicked(it) }
    }

    fun onReplyButtonClicked() {
        message?.let { listener.onReplyButtonClicked(it) }
    }

    fun onUpVoteClicked() {
        val message = message ?: return
        val previous = message.vote
        flipVote(message, previous, "UP")
        listener.onUpVoteClicked(message, previous)
    }

    fun onDownVoteClicked() {
        val message = message ?: return
        val previous = message.vote
        flipVote(message, previous, "DOWN")
        listener.onDownVoteClicked(message, previous)
    }

    private fun flipVote(message: Message, previous: String?, tapped: String) {
        // Counts change only when stats exist, but the vote string is set either way. A previous
        // vote other than "UP" or "DOWN" removes no count.
        val stats = message.reactionStats
        if (stats != null) {
            when (previous) {
                "UP" -> stats.upVoteCount--
                "DOWN" -> stats.downVoteCount--
            }
        }
        // Tapping the current vote clears it. For example, previous "UP" and tapped "UP" gives up
        // -1 and "NONE"; previous "UP" and tapped "DOWN" gives up -1, down +1 and "DOWN".
        val next = if (previous == tapped) "NONE" else tapped
        if (stats != null) {
            when (next) {
                "UP" -> stats.upVoteCount++
                "DOWN" -> stats.downVoteCount++
            }
        }
        message.vote = next
    }
}
