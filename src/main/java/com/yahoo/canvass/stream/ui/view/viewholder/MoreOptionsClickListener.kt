package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.MessageUtils

/**
 * Listens for click events on the "kebab" menu, which allows for acting on a message.
 *
 * @param message The [Message] whose options icon has been clicked on.
 * @param position The position of the message in the adapter.
 * @param listener The [ActionIconsClickedListener] which will receive the event callback.
 */
internal class MoreOptionsClickListener(val message: Message, private val position: Int, private val listener: ActionIconsClickedListener) : View.OnClickListener {
    /**
     * The event is logged only when a screen name is set, but the callback at the end always runs.
     */
    override fun onClick(view: View) {
        CanvassParamsProvider.MutableParams.screenName?.let {
            screenName ->
            val scoreAlgo = MessageUtils.getScoreAlgo(message)
            // All three branches log the same event with the same params. Any screen-specific
            // difference must be added to a branch.
            when(screenName) {
                ScreenName.COMMENTS -> {
                    val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_option", "options")
                    val populatedParams = Analytics.populateStreamActionInfo(message, params, position)
                    Analytics.logEvent("canvass_stream_more_options_tap", true, Config.EventTrigger.TAP, populatedParams)
                }

                ScreenName.REPLIES -> {
                    // Base params
                    val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_option", "options")
                    val populatedParams = Analytics.populateStreamActionInfo(message, params, position)
                    Analytics.logEvent("canvass_stream_more_options_tap", true, Config.EventTrigger.TAP, populatedParams)
                }

                else -> {
                    // Base params
                    val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, scoreAlgo, "cmmt_option", "options")
                    val populatedParams = Analytics.populateStreamActionInfo(message, params, position)
                    Analytics.logEvent("canvass_stream_more_options_tap", true, Config.EventTrigger.TAP, populatedParams)
                }
            }
        }
        // Kept outside the let block so the options callback still fires when no screen name is
        // set.
        listener.onMoreOptionsIconClicked(message, position)
    }
}
