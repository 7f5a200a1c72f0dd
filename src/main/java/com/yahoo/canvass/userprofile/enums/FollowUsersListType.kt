/*
 * Names the two follow-list kinds: followers and followees.
 */
package com.yahoo.canvass.userprofile.enums

enum class FollowUsersListType {
    FOLLOWERS, FOLLOWEES
}
