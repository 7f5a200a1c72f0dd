/*
 * Reads author, score and reply data from Message objects and derives display helpers from them.
 * It flattens reply threads into one list, detects mention prefixes in content, and builds a
 * Bundle of the changed reaction stats and vote between two versions of a message. The two private
 * checks back the user id and name getters, which return an empty string instead of null.
 */
package com.yahoo.canvass.stream.utils

import android.os.Bundle
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.Meta
import com.yahoo.canvass.stream.data.entity.message.Message

object MessageUtils {

    const val REACTION_STATS = "REACTION_STATS"
    const val VOTE = "VOTE"
    /**
     * Held on the singleton and exposed to Java as a static field, so any caller can read or
     * replace it.
     */
    @JvmStatic
    var replyToAuthorName: String? = null


    private fun containsNonEmptyUserId(message: Message): Boolean = getAuthor(message)?.id.isNullOrEmpty().not()

    private fun containsNonEmptyUserName(message: Message): Boolean =
        getAuthor(message)?.displayName.isNullOrEmpty().not()

    /**
     * Indicates if the content, after its first character, starts with the label of one of the mentions
     */
    @JvmStatic
    fun containsAuthorMention(meta: Meta?, content: String?): Boolean {
        if (meta == null || content.isNullOrBlank()) {
            return false
        }
        val mentions = meta.mentions
        if (mentions.isNullOrEmpty()) {
            return false
        }

        for (mention in mentions) {
            val mentionLabel = mention.label
            if (mentionLabel.isNullOrBlank()) {
                // a mention with an empty or blank label ends the check
                return false
            }
            // Offset 1 skips the first character, e.g. content "@bob hi" with the label "bob"
            // matches.
            val containsAuthorId = mentionLabel.let{content.startsWith(it, 1)}
            if (containsAuthorId) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun flattenReplies(messages: List<Message>, limit: Int): List<Message> {
        // With limit 2, a message with five replies adds itself and then its first two replies.
        val flattenedMessages = mutableListOf<Message>()
        for (message in messages) {
            flattenedMessages.add(message)
            val replies = message.replies
            if (!replies.isNullOrEmpty()) {
                // subList needs an end between 0 and replies.size, or it throws
                // IndexOutOfBoundsException, so the limit is capped at replies.size.
                val flattenedReplies = replies.subList(0, minOf(limit, replies.size))
                // Each kept reply is changed in place to point at its parent.
                flattenedReplies.forEach { reply -> reply.rootMessage = message }
                flattenedMessages.addAll(flattenedReplies)
            }
        }
        return flattenedMessages
    }

    @JvmStatic
    fun getAuthor(message: Message): Author? {
        return message.meta?.author
    }

    @JvmStatic
    fun getAuthorReferenceLength(message: Message): Int {
        if(message.details == null) {
            return -1
        }
        val content = message.details.content
        if(content.isNullOrBlank()) {
            return -1
        }

        if(content.startsWith("@")) {
            // The result is the index of the first space, e.g. "@bob hi" gives 4; with no space,
            // indexOf returns -1.
            val endPosition = content.indexOf(" ")
            if(endPosition != 0) {
                return endPosition
            }
        }
        return -1
    }


    @JvmStatic
    fun getPayload(oldMessage: Message?, newMessage: Message?): Any? {
        val bundle = Bundle()

        // If reaction stats are different,
        // add the new reaction stats to bundle
        if (oldMessage?.reactionStats != newMessage?.reactionStats && newMessage?.reactionStats != null) {
            bundle.putParcelable(REACTION_STATS, newMessage?.reactionStats)
        }

        if (oldMessage?.vote != newMessage?.vote && newMessage?.vote != null) {
            bundle.putString(VOTE, newMessage?.vote)
        }

        // Null means neither field changed to a non-null value; a reaction stats or vote that
        // became null is not reported.
        return if (bundle.isEmpty) null else bundle
    }

    @JvmStatic
    fun getReplyCount(message: Message): Int = message.reactionStats?.replyCount ?: 0

    @JvmStatic
    fun getScoreAlgo(message: Message): String? = message.meta?.scoreAlgo

    @JvmStatic
    fun getUserIdFromMessage(message: Message): String {
        // The check guarantees a non-empty id, which the non-null assertion relies on; the name
        // getter below works the same way.
        return if (containsNonEmptyUserId(message)) message.meta.author?.id!! else ""
    }

    @JvmStatic
    fun getUserNameFromMessage(message: Message): String {
        return if (containsNonEmptyUserName(message)) message.meta.author?.displayName!! else ""
    }

}
