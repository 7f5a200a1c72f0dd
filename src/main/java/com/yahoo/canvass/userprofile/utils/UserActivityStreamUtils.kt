package com.yahoo.canvass.userprofile.utils

import android.os.Bundle
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.utils.shallowEquals
import com.yahoo.canvass.userprofile.data.entity.useractivity.stream.UserActivityWrapper

object UserActivityStreamUtils {
    /**
     * The function iterates through all user activities, when finds the same messages inside the list, will sync the
     * vote and reaction stats from given message. Returns the change payloads keyed by list position.
     */
    fun calculateVoteAndReactionStatsChanges(
        list: List<UserActivityWrapper>, message: Message
    ): Map<Int, Bundle> {
        val changedPayloads = mutableMapOf<Int, Bundle>()
        list.forEachIndexed { index, activityWrapper ->
            val messageInActivityEntity = activityWrapper.activityEntity.message
            val messageInUserActivity = activityWrapper.userActivity.message

            // The activity entity's message is checked first, so when both match only that one is
            // updated and marked as not a reply.
            val bundle = when {
                messageInActivityEntity != null && messageInActivityEntity.shallowEquals(message) -> {
                    messageInActivityEntity.vote = message.vote
                    messageInActivityEntity.reactionStats = message.reactionStats?.copy()
                    Bundle().apply {
                        putBoolean("IS_REPLY_KEY", false)
                    }
                }
                messageInUserActivity != null && messageInUserActivity.shallowEquals(message) -> {
                    messageInUserActivity.vote = message.vote
                    messageInUserActivity.reactionStats = message.reactionStats?.copy()
                    Bundle().apply {
                        // Only this branch can report a reply, based on the activity type.
                        putBoolean("IS_REPLY_KEY", activityWrapper.userActivity.type == "REPLY")
                    }
                }
                else -> {
                    null
                }
            }
            // Positions with no matching message get no entry, so an empty list yields an empty
            // map.
            bundle?.apply {
                putString("VOTE_KEY", message.vote)
                putParcelable("REACTION_STATS_KEY", message.reactionStats)
                changedPayloads[index] = bundle
            }
        }
        return changedPayloads
    }

    /**
     * Call this function when a message is deleted. Iterates across all user activities and will remove activities that
     * contain the message.
     */
    fun deleteMessage(list: MutableList<UserActivityWrapper>, message: Message) =
        list.removeAll {
            val messageInActivityEntity = it.activityEntity.message
            val messageInUserActivity = it.userActivity.message
            // An activity is removed when either of its messages matches.
            message.shallowEquals(messageInActivityEntity) || message.shallowEquals(messageInUserActivity)
        }

    /**
     * Deletes activities that are submitted by a user.
     */
    fun deleteUserMessages(list: MutableList<UserActivityWrapper>, userId: String) =
        list.removeAll {
            val activityEntityMessageAuthorId = it.activityEntity.author?.id
            val userActivityMessageAuthorId = it.userActivity.author?.id
            // A null author id never equals the non-null userId, so such activities stay.
            activityEntityMessageAuthorId.equals(userId) || userActivityMessageAuthorId.equals(userId)
        }

    /**
     * Filters out reply activities whose parent message has no message id.
     */
    fun filterInvalidReplyActivityTypes(list: MutableList<UserActivityWrapper>) {
        list.retainAll {
            // Non-reply activities are always kept; a reply whose entity message is null or has a
            // blank id is dropped.
            it.userActivity.type != "REPLY" || !it.activityEntity.message?.messageId.isNullOrBlank()
        }
    }
}
