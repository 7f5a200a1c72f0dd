/*
 * Row model for a follow list: holds the author and follow state and forwards taps to the supplied
 * callbacks. Rows match by author id, and count as unchanged only when follow state and author are
 * also equal. A null author makes a click do nothing.
 */
package com.yahoo.canvass.userprofile.ui.viewmodel

import com.yahoo.canvass.stream.data.entity.message.Author

/**
 * One user of a followers or following list.
 */
class FollowUserListItemViewModel(
    val author: Author?,
    val isSelf: Boolean,
    val isFollowing: Boolean,
    private val onFollow: (Int) -> Unit,
    private val onClick: (Author) -> Unit
) {
    fun onFollowButtonClicked(position: Int) = onFollow(position)

    fun onListItemClicked() {
        author?.let(onClick)
    }

    fun areItemsTheSame(other: FollowUserListItemViewModel) = other.author?.id == author?.id

    fun areContentsTheSame(other: FollowUserListItemViewModel) =
        areItemsTheSame(other) && other.isFollowing == isFollowing && other.author == author
}
