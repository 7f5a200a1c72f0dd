package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.MessageUtils
import com.yahoo.canvass.stream.utils.UserAuthUtils
import com.yahoo.canvass.stream.utils.toInt

/**
 * Listens for click events on a vote icon in the comments list.
 *
 * @param holder The [MessageViewHolder] of the message whose vote has been changed.
 * @param readOnlyModeIsEnabled True if read only mode has been enabled.
 * @param listener The [ActionIconsClickedListener] which will receive the event callback.
 * @param message The [Message] whose vote has been changed.
 * @param position The position of the message in the adapter.
 */
internal class ThumbsUpClickListener(
    private val holder: MessageViewHolder,
    private val readOnlyModeIsEnabled: Boolean,
    private val listener: ActionIconsClickedListener,
    private val message: Message,
    private val position: Int
) : View.OnClickListener {
    /**
     * Toggles only between UP and no vote; no path here sets a vote to DOWN.
     */
    override fun onClick(view: View) {

        // Read-only mode returns before any vote, count, footer or analytics change.
        if (readOnlyModeIsEnabled) {
            return
        }

        // Unverified users are sent to sign-in, and the message is left unchanged.
        if (UserAuthUtils.authStatus == UserAuthUtils.AuthStatus.UNVERIFIED) {
            listener.onUserSignInRequired()
            return
        }

        val reactionStats = message.reactionStats

        val newVote: Boolean
        // A null, empty or blank vote maps to "" and takes the else branch. "NONE" and any unknown
        // value also take it.
        when (message.vote.takeIf { vote -> !vote.isNullOrBlank() } ?: "") {
            "UP" -> {
                // vote up is clicked when a message's vote is UP. This is interpreted as undoing the UP vote.
                newVote = false
                // The message is changed before the listener is called, so the callback sees the
                // new vote and counts. Example: upVoteCount 5 becomes 4.
                message.vote = "NONE"
                reactionStats.upVoteCount--
                listener.onVoteIconClicked(message, "clear", "")
            }
            "DOWN" -> {
                // vote up is clicked when a message's vote is DOWN. This is interpreted as upgrading the DOWN vote to UP.
                newVote = true
                message.vote = "UP"
                // Moves one vote from down to up. Example: up 3 and down 2 become up 4 and down 1.
                reactionStats.upVoteCount++
                reactionStats.downVoteCount--
                listener.onVoteIconClicked(message, "up", "")
            }
            else -> {
                // vote up is clicked when a message's vote is neither UP or DOWN. This is interpreted as setting the vote to UP.
                newVote = true
                message.vote = "UP"
                reactionStats.upVoteCount++
                listener.onVoteIconClicked(message, "up", "")
            }
        }

        // The footer is redrawn from the changed message before analytics. This happens even when
        // no screen name is set.
        holder.updateCommentsFooterView(message)

        // Analytics needs a screen name, but the vote change above has already happened either
        // way.
        CanvassParamsProvider.MutableParams.screenName?.let { screenName ->
            val voteString = if (newVote) {
                "vote up"
            } else {
                "clear vote"
            }
            val scoreAlgo = MessageUtils.getScoreAlgo(message)
            when (screenName) {
                ScreenName.COMMENTS -> {
                    val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_vote", voteString)
                    val populatedParams = Analytics.populateStreamActionInfo(message, params, position)
                    populatedParams["upvoted"] = newVote.toInt()
                    // This is the count after the change, not before.
                    populatedParams["upvote_count"] = reactionStats.upVoteCount
                    Analytics.logEvent("canvass_stream_upvote_tap", true, Config.EventTrigger.TAP, populatedParams)
                }
                ScreenName.REPLIES -> {
                    val replyParams = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_vote", voteString)
                    val populatedReplyParams = Analytics.populateStreamActionInfo(message, replyParams, position)
                    populatedReplyParams["upvoted"] = newVote.toInt()
                    populatedReplyParams["upvote_count"] = reactionStats.upVoteCount
                    // REPLIES and the default branch add rcv_msg_id; COMMENTS does not.
                    populatedReplyParams["rcv_msg_id"] = message.messageId
                    Analytics.logEvent("canvass_stream_upvote_tap", true, Config.EventTrigger.TAP, populatedReplyParams)
                }
                else -> {
                    val replyParams = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_vote", voteString)
                    val populatedReplyParams = Analytics.populateStreamActionInfo(message, replyParams, position)
                    populatedReplyParams["upvoted"] = newVote.toInt()
                    populatedReplyParams["upvote_count"] = reactionStats.upVoteCount
                    populatedReplyParams["rcv_msg_id"] = message.messageId
                    Analytics.logEvent("canvass_stream_upvote_tap", true, Config.EventTrigger.TAP, populatedReplyParams)
                }
            }
        }
    }
}
