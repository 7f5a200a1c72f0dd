/*
 * Fades views in and out, opens links in a Chrome Custom Tab, and records an analytics event for a
 * tapped comment link before opening it. launchWebIntent builds tracking parameters from the
 * message, the current screen name and the link's host and path. It logs the event, then hands the
 * URL to launchChromeCustomTabs.
 */
package com.yahoo.canvass.stream.utils

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import java.net.MalformedURLException
import java.net.URL

object ViewUtils {

    /**
     * A null view is ignored; a duration of 0 means the platform's medium animation time is used.
     */
    fun displayViewWithAnimation(view: View?, duration: Long = 0) {
        view?.apply {
            alpha = 0f
            visibility = View.VISIBLE
            // Clears any listener left on the view's animator before fading from 0 to full
            // opacity.
            val viewPropertyAnimatorListener = view.animate().alpha(1f).setListener(null)

            if (duration != 0L) {
                viewPropertyAnimatorListener.duration = duration
            } else {
                viewPropertyAnimatorListener
                        .duration = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            }
        }
    }

    fun hideViewWithAnimation(view: View?, duration: Long = 0) {
        view?.apply {
            // The view is made visible at full opacity first, so a view that is already gone still
            // fades out; it becomes GONE only when the fade ends.
            alpha = 1f
            visibility = View.VISIBLE
            val viewPropertyAnimatorListener = view.animate().alpha(0f).withEndAction {
                view.visibility = View.GONE
            }

            if (duration != 0L) {
                viewPropertyAnimatorListener.duration = duration
            } else {
                viewPropertyAnimatorListener
                        .duration = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            }
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun launchChromeCustomTabs(context: Context?, url: String) {
        context?.apply {
            try {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()

                customTabsIntent.launchUrl(this, Uri.parse(url))
            } catch (e: Exception) {
                LoggingUtilsImpl.logHandledException(e)
            }
        }
    }

    fun launchWebIntent(message: Message, linkCaption: String, position: Int, linkUrlString: String, context: Context?) {
        val scoreAlgo = MessageUtils.getScoreAlgo(message)

        // Analytics are logged only when a screen name is set; the tab still opens when it is
        // null.
        CanvassParamsProvider.MutableParams.screenName?.apply {
            when (this) {
                ScreenName.USER_PROFILE -> {
                    // A blank caption is reported as "link" in the event label.
                    val paramsMapUserController = Analytics.populateCommonParamsForUserProfile(
                            scoreAlgo, Analytics.Itc.LEAVING, "cmmt_link", if (linkCaption.isNotBlank()) linkCaption else "link")

                    val trackingParams = Analytics.populateStreamActionInfo(
                            message, paramsMapUserController, position)

                    // If the URL cannot be parsed, tar and tar_uri are left out but the event is
                    // still logged.
                    try {
                        URL(linkUrlString).apply {
                            trackingParams["tar"] = host
                            trackingParams["tar_uri"] = path
                        }
                    } catch (e: MalformedURLException) {
                        LoggingUtilsImpl.logHandledException(e)
                    }

                    // On the user profile screen the link parameter carries the caption, while the
                    // other branch stores the URL itself.
                    trackingParams["link"] = linkCaption

                    Analytics.logEvent("canvass_user_history_link_tap", true,
                            Config.EventTrigger.TAP, trackingParams)
                }
                else -> {
                    val paramsMapAll = Analytics.populateCommonParams(
                            Analytics.Itc.LEAVING, scoreAlgo, "cmmt_link", if (linkCaption.isBlank()) "link" else linkCaption)

                    val trackingParams = Analytics.populateStreamActionInfo(
                            message, paramsMapAll, position)

                    try {
                        URL(linkUrlString).apply {
                            trackingParams["tar"] = host
                            trackingParams["tar_uri"] = path
                        }
                    } catch (e: MalformedURLException) {
                        LoggingUtilsImpl.logHandledException(e)
                    }

                    trackingParams["link"] = linkUrlString

                    Analytics.logEvent("canvass_stream_link_tap", true,
                            Config.EventTrigger.TAP, trackingParams)
                }
            }
        }

        launchChromeCustomTabs(context, linkUrlString)
    }
}
