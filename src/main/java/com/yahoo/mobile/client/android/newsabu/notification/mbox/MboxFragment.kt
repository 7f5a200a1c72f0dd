/*
 * Shows a message-center screen inside the main activity. On view creation it hides the activity's
 * navigation, styles the app bar and sets its back button to pop the back stack, then embeds a
 * tab-host fragment built from MboxHelper's config. The embedded fragment handles only messages
 * whose app id equals MBOX_APP_ID. A click turns the message's deep link, or else its universal
 * link, into a VIEW intent tagged ch=mbox and opens it through a deeplink processor. Pausing marks
 * the message center read, and destroying the view withdraws the navigation hide request made in
 * onCreateView.
 */
package com.yahoo.mobile.client.android.newsabu.notification.mbox

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.yahoo.mobile.client.android.mbox.fragement.MboxTabHostFragment
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageClickListener
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageFilter
import com.yahoo.mobile.client.android.mbox.model.MboxMessage
import com.yahoo.mobile.client.android.newsabu.R
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController
import com.yahoo.mobile.client.android.newsabu.fragment.deeplink.DeeplinkProcessorFactory
import com.yahoo.mobile.common.util.FujiUiUtils
import com.yahoo.mobile.common.util.NewsLog

class MboxFragment : Fragment() {

    /**
     * A null outline provider gives the app bar no outline, so it casts no elevation shadow.
     */
    private fun init(appbar: AppBarLayout) {
        appbar.outlineProvider = null
        FujiUiUtils.setYahooAppBarColor(appbar)

        val backButton = appbar.findViewById<View>(R.id.back)

        backButton.setOnClickListener {
            fragmentManager?.popBackStack()
        }
    }

    private fun initFragment() {
        // With no config from MboxHelper nothing is embedded, and the container stays empty.
        val config = MboxHelper.getInstance().getTabHostConfig() ?: return

        val mboxFragment: MboxTabHostFragment = MboxTabHostFragment.newInstance(config)
        mboxFragment.messageFilter = (object : MboxMessageFilter {
            override fun shouldHandleMessage(messageAppId: String): Boolean {
                return MBOX_APP_ID == messageAppId
            }
        })
        mboxFragment.onMessageClickListener = (object : MboxMessageClickListener {
            override fun onMessageClicked(message: MboxMessage) {
                // A message with null data does nothing when clicked.
                message.data?.run {
                    val oid: String? = oid
                    val deeplink: String? = deepLink
                    val universalLink: String? = universalLink
                    val title: String? = title

                    NewsLog.d(TAG, "onMessageClicked: oid[$oid] DL[$deeplink] UL[$universalLink] title[$title]")

                    // The host must be a MainControlActivity, or this cast throws.
                    val activity = mboxFragment.activity as MainControlActivity

                    // Trimming makes a link of only spaces count as empty, so a deep link of "  "
                    // falls through to the universal link.
                    val trimmedDeepLink = this.deepLink?.trim()
                    val trimmedUniversalLink = this.universalLink?.trim()

                    // Prefer the deep link; fall back to the universal link
                    val intent: Intent? = if (!trimmedDeepLink.isNullOrEmpty()) {
                        Intent("android.intent.action.VIEW", Uri.parse(trimmedDeepLink).buildUpon().appendQueryParameter("ch", "mbox").build())
                    } else if (!trimmedUniversalLink.isNullOrEmpty()) {
                        Intent("android.intent.action.VIEW", Uri.parse(trimmedUniversalLink).buildUpon().appendQueryParameter("ch", "mbox").build())
                    } else {
                        null
                    }

                    if (intent == null ) {
                        NewsLog.e(TAG,  "Fail to open, both links are empty" )
                    } else {
                        // The processor is chosen from the intent's link; a null result means no
                        // processor knows it, which is only logged.
                        val targetPageProcessor = DeeplinkProcessorFactory.getProcessor(intent)

                        if (targetPageProcessor != null) {
                            targetPageProcessor.goToTargetPage(activity)
                        } else {
                            NewsLog.w(TAG,  "Fail to open, unknown link type" )
                        }
                    }
                }
            }
        })

        // This runs on every onCreateView, so each new view replaces the child fragment held in
        // R.id.container.
        childFragmentManager.beginTransaction().replace(R.id.container, mboxFragment)
            .commit()
    }

    companion object {
        const val TAG = "MboxFragment"

        @JvmStatic
        fun getInstance() = MboxFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as MainActivityController).sendNavigationHideRequest(this)
        val rootView = inflater.inflate(R.layout.fragment_mbox, container, false)

        val appbar: AppBarLayout = rootView.findViewById(R.id.appbar)

        init(appbar)
        initFragment()

        return rootView
    }

    /**
     * Pairs with the hide request made in onCreateView, so navigation is hidden only while this
     * view exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as MainActivityController).removeNavigationHideRequest(this)
    }

    override fun onPause() {
        super.onPause()
        // Every pause, not only the back button, marks the message center read through MboxHelper.
        MboxHelper.getInstance().onMessageCenterRead(context)
    }
}
