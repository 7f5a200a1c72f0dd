package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.MessageUtils

/**
 * Listens for click events on the context title for the parent comment.
 *
 * @param message The [Message] whose context title has been clicked on.
 * @param position The position of the message in the adapter.
 * @param screenName The [ScreenName] where the view was clicked from.
 */
internal class CommentTitleClickListener(val message: Message, private val position: Int, private val screenName: ScreenName?) : View.OnClickListener {
    /**
     * Only logs analytics; no callback is forwarded, so this click causes no navigation or UI
     * change from this class.
     */
    override fun onClick(view: View) {
        val scoreAlgo = MessageUtils.getScoreAlgo(message)
        // Base params
        val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_conv", "open conversation")
        val populatedParams = Analytics.populateStreamActionInfo(message, params, position)
        // Params are built first, but nothing is logged unless screenName is COMMENTS; null or any
        // other screen drops the event.
        screenName?.let {
            when (screenName) {
                ScreenName.COMMENTS -> {
                    Analytics.logEvent("canvass_stream_message_context_title_tap", true, Config.EventTrigger.TAP, populatedParams)
                }
                else -> {
                }
            }
        }
    }
}
