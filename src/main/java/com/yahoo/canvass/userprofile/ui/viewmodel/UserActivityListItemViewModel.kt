/*
 * Turns one activity record into what a comment, reply or vote row binds to, splitting a reply
 * into the message replied to and the reply itself. Both message models share this item and its
 * listener, so their taps carry this item's position.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import com.yahoo.canvass.userprofile.data.entity.useractivity.stream.UserActivityWrapper
import com.yahoo.canvass.userprofile.interfaces.UserActivityListItemClickListener

/**
 * A comment, reply or vote row. For a reply, [messageViewModel] shows the comment replied to and
 * [replyMessageViewModel] the reply; otherwise the first shows the message and the second is null.
 */
class UserActivityListItemViewModel(
    val userActivityWrapper: UserActivityWrapper,
    private val listener: UserActivityListItemClickListener
) : ActivityListItemViewModel {
    /**
     * Starts at 0 and is read by the message models at tap time, so whoever binds the row must
     * keep it current.
     */
    var position: Int = 0
    override val type: String? = userActivityWrapper.userActivity.type
    val createdAt: Long = userActivityWrapper.userActivity.createdAt
    val contextInfoUrl: String? = userActivityWrapper.contextInfo?.url
    val contextInfoText: String? = userActivityWrapper.contextInfo?.displayText

    private val isReply = type == "REPLY"

    /**
     * The elvis applies to the else branch only. A non-reply prefers the activity's message and
     * falls back to the entity's, while a reply always uses the entity's message.
     */
    val messageViewModel: UserActivityMessageViewModel = UserActivityMessageViewModel(
        if (isReply) userActivityWrapper.activityEntity.message else userActivityWrapper.userActivity.message
            ?: userActivityWrapper.activityEntity.message,
        listener, this)

    val replyMessageViewModel: UserActivityMessageViewModel? =
        if (isReply) UserActivityMessageViewModel(userActivityWrapper.userActivity.message, listener, this) else null

    fun onContextInfoClicked() {
        val contextInfo = userActivityWrapper.contextInfo ?: return
        val contextId = (userActivityWrapper.userActivity.message ?: userActivityWrapper.activityEntity.message)?.contextId ?: return
        listener.onContextInfoClicked(contextId, contextInfo)
    }

    /**
     * Two rows that both lack an activity message match on type and time alone.
     */
    override fun areItemsTheSame(other: ActivityListItemViewModel) =
        other is UserActivityListItemViewModel && other.type == type && other.createdAt == createdAt &&
            other.userActivityWrapper.userActivity.message?.messageId == userActivityWrapper.userActivity.message?.messageId

    override fun areContentsTheSame(other: ActivityListItemViewModel) =
        other is UserActivityListItemViewModel && other.userActivityWrapper == userActivityWrapper
}
