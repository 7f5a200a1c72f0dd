/*
 * Row model for a followed-user activity: exposes the author and time taken from the wrapper, and
 * passes profile taps to the listener, doing nothing when there is no author. Rows are the same
 * item when author id and createdAt match, and unchanged only when their wrappers are equal.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.userprofile.data.entity.useractivity.stream.UserActivityWrapper
import com.yahoo.canvass.userprofile.interfaces.FollowingUserActivityListItemClickListener

/**
 * A "started following" row: who was followed, and when.
 */
class FollowingUserActivityListItemViewModel(
    val userActivityWrapper: UserActivityWrapper,
    private val listener: FollowingUserActivityListItemClickListener
) : ActivityListItemViewModel {
    override val type: String? = userActivityWrapper.userActivity.type
    val createdAt: Long = userActivityWrapper.userActivity.createdAt
    val author: Author? = userActivityWrapper.activityEntity.author

    fun onUserProfileClicked() {
        author?.let { listener.onUserProfileClicked(it) }
    }

    override fun areItemsTheSame(other: ActivityListItemViewModel) =
        other is FollowingUserActivityListItemViewModel && other.author?.id == author?.id && other.createdAt == createdAt

    override fun areContentsTheSame(other: ActivityListItemViewModel) =
        other is FollowingUserActivityListItemViewModel && other.userActivityWrapper == userActivityWrapper
}
