package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.MessageUtils

/**
 * Listens for click events on the reply count.
 *
 * @param message The [Message] whose reply has been clicked on.
 * @param position The position of the message in the adapter.
 * @param listener The [ActionIconsClickedListener] which will receive the event callback.
 */
internal class ViewAllRepliesClickListener(val message: Message, private val position: Int, private val listener: ActionIconsClickedListener) : View.OnClickListener {
    override fun onClick(view: View) {
        val reactionStats = message.reactionStats
        val scoreAlgo = MessageUtils.getScoreAlgo(message)
        // Base params
        val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_replies", reactionStats.replyCount.toString())
        val populatedParams = Analytics.populateStreamActionInfo(message, params, position)
        // Set after populateStreamActionInfo, so this value replaces any reply_count key already
        // in the returned map.
        populatedParams["reply_count"] = reactionStats.replyCount
        Analytics.logEvent("canvass_stream_reply_count_tap", true, Config.EventTrigger.TAP, populatedParams)
        // Runs after logging. It passes false, where ReplyClickListener passes true to the same
        // callback.
        listener.onReplyIconClicked(message, false)
    }
}
