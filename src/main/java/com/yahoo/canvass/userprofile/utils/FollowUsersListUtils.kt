/*
 * Marks the first user in the follow list whose guid matches the given user's authorId as self,
 * mutating and returning the same wrapper; a null meta or user list leaves it unchanged.
 */
package com.yahoo.canvass.userprofile.utils

import com.yahoo.canvass.stream.data.entity.user.CanvassUser
import com.yahoo.canvass.userprofile.data.entity.follow.FollowUsersListWrapper

object FollowUsersListUtils {
    fun checkIsSelf(followUsersListWrapper: FollowUsersListWrapper, canvassUser: CanvassUser): FollowUsersListWrapper {
        followUsersListWrapper.meta?.let {
            for (user in it.users.orEmpty()) {
                if (user.guid == canvassUser.authorId) {
                    user.self = true
                    break
                }
            }
        }

        return followUsersListWrapper
    }
}
