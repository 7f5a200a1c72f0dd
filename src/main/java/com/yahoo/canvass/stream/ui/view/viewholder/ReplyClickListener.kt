package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.ui.view.listener.DebouncedOnClickListener
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.MessageUtils

/**
 * Listens for click events on the reply icon, which allows for commenting on a comment.
 *
 * @param message The [Message] whose reply has been clicked on.
 * @param position The position of the message in the adapter.
 * @param listener The [ActionIconsClickedListener] which will receive the event callback.
 */
class ReplyClickListener(val message: Message, val position: Int, val listener: ActionIconsClickedListener) : DebouncedOnClickListener() {


    /**
     * Extends DebouncedOnClickListener, unlike the other listeners here, which use
     * View.OnClickListener.
     */
    override fun onDebouncedClick(v: View) {
        // early exit if openWeb read only is enabled.
        if (CanvassParamsProvider.canvassParams?.openWebReadOnlyMode?.isEnabled == true) {
            return
        }

        CanvassParamsProvider.MutableParams.screenName?.let {
            screenName ->
            val reactionStats = message.reactionStats
            val scoreAlgo = MessageUtils.getScoreAlgo(message)
            // Base params
            val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_reply", "open reply")
            val populatedParams = Analytics.populateStreamActionInfo(message, params, position)
            // reply_count is added once before the branches, so every screen logs the same params.
            populatedParams["reply_count"] = reactionStats.replyCount

            when(screenName) {
                ScreenName.COMMENTS -> {
                    Analytics.logEvent("canvass_stream_reply_tap", true, Config.EventTrigger.TAP, populatedParams)
                }

                ScreenName.REPLIES -> {
                    Analytics.logEvent("canvass_stream_reply_tap", true, Config.EventTrigger.TAP, populatedParams)
                }

                else -> {
                    Analytics.logEvent("canvass_stream_reply_tap", true, Config.EventTrigger.TAP, populatedParams)
                }
            }
        }
        // Outside the let block, so the callback runs even without a screen name. It passes true,
        // where ViewAllRepliesClickListener passes false.
        listener.onReplyIconClicked(message, true)
    }
}
