/*
 * Callback fired when a followed-user activity row's author is tapped.
 */
package com.yahoo.canvass.userprofile.interfaces

import com.yahoo.canvass.stream.data.entity.message.Author

interface FollowingUserActivityListItemClickListener {
    fun onUserProfileClicked(author: Author)
}
