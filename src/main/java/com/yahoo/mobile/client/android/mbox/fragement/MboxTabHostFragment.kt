/*
 * Hosts a tabbed pager of message lists, built from a parcelable tab host config that newInstance
 * stores in the arguments and onCreate reads back. A TabPagerAdapter supplies the pages, and
 * TabLayoutMediator links the tab strip to the ViewPager2. Each tab gets a custom view whose
 * TabViewHolder is kept in the tab's tag, so selection and red dot changes can reach that view.
 * Page changes clear the page's red dot and log tracking events. A local broadcast receiver,
 * registered from onCreate to onDestroy, passes new-message events to the child fragments at most
 * once per 30 seconds and shows red dots on tabs other than the current one.
 */
package com.yahoo.mobile.client.android.mbox.fragement

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.yahoo.mobile.client.android.mbox.adapter.TabPagerAdapter
import com.yahoo.mobile.client.android.mbox.adapter.viewholder.TabViewHolder
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageClickListener
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageFilter
import com.yahoo.mobile.client.android.mbox.model.MboxMessage
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig
import com.yahoo.mobile.client.android.mbox.tracking.FlurryParams
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType
import com.yahoo.mobile.client.android.mbox.tracking.Tracker
import com.yahoo.mobile.client.android.mbox.util.withMboxStyle
import com.yahoo.platform.mobile.messaging.mbox.R

class MboxTabHostFragment : Fragment() {

    /**
     * Set in onCreate from the arguments; later callbacks, including the inflater override, read
     * it, so nothing may touch it before onCreate.
     */
    private lateinit var tabHostConfig: MboxTabHostConfig

    var onMessageClickListener: MboxMessageClickListener? = null

    /**
     * Handed to the adapter only in onViewCreated, so a filter assigned later is not passed on
     * until a new view is created.
     */
    var messageFilter: MboxMessageFilter? = null

    private lateinit var adapter: TabPagerAdapter

    private lateinit var viewPager: ViewPager2

    private lateinit var tabLayout: TabLayout

    /**
     * Resolved in onCreate for the message list space type and attached to the tracking events.
     */
    private var spaceId: Long = 0L

    /**
     * Forwards to whatever onMessageClickListener holds at click time, so the adapter keeps one
     * fixed object while the public listener can be swapped or cleared.
     */
    private val onMessageClicked = object : MboxMessageClickListener {
        override fun onMessageClicked(message: MboxMessage) {
            onMessageClickListener?.onMessageClicked(message)
        }
    }

    /**
     * Wraps the context in the mbox style, optionally forcing the theme id from the ui spec; the
     * tab views inflated in onViewCreated use this inflater.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(withMboxStyle(requireContext(), tabHostConfig.uiSpec.forceThemeId))
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        viewPager = view.findViewById(R.id.viewpager)!!
        tabLayout = view.findViewById(R.id.sliding_tabs)!!
        adapter = TabPagerAdapter(childFragmentManager, lifecycle, tabHostConfig).apply {
            setTabHostArgs(requireNotNull(arguments))
            setMessageClickListener(onMessageClicked)
            setMessageFilter(messageFilter)
        }

        viewPager.adapter = adapter
        // Keeps the pages of every tab alive off screen; with 3 tabs the limit is 3.
        viewPager.offscreenPageLimit = tabHostConfig.tabs.count()
        viewPager.registerOnPageChangeCallback(onPageChanged)

        // Must run before the loop below: attach creates one tab per adapter item, and the loop
        // then gives each of those tabs its custom view.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabHostConfig.tabs[position].title
        }.attach()
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)

        val count = tabLayout.tabCount
        for (i in 0 until count) {
            val tab = tabLayout.getTabAt(i) ?: continue
            // set custom tab view
            val tabView = layoutInflater.inflate(R.layout.mbox_item_tab, null)
            // The holder goes into the tab's tag below; viewHolder casts it back, so each tab
            // needs this step before any selection or red dot callback uses it.
            val holder = TabViewHolder(tabView).apply { bindTo(tabHostConfig.tabs[i]) }
            // The listener reacts only to later selection changes, so the tab selected at this
            // point is marked here.
            if (i == tabLayout.selectedTabPosition) {
                holder.setSelected(true)
            }

            tab.customView = tabView
            tab.tag = holder
        }

        // A hidden tab bar keeps its tabs and holders, so red dot and selection updates still
        // work.
        if (!tabHostConfig.uiSpec.showTabBar) {
            tabLayout.visibility = View.GONE
        }
    }

    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            viewHolder(tab).setSelected(true)
        }
        override fun onTabUnselected(tab: TabLayout.Tab) {
            viewHolder(tab).setSelected(false)
        }
        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    }

    /**
     * Clears the red dot of the newly shown tab, then logs the message list and a tab click event
     * carrying the position.
     */
    private val onPageChanged = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            handleShowingRedDot(position, false)
            Tracker.trackMessageList(tabHostConfig, position)
            val tabConfig = tabHostConfig.tabs[position]
            val params = FlurryParams()
                .screenName(tabConfig.i13nParamOfScreenName)
                .spaceId(spaceId.toString())
                .linkPosition(position.toString())
                .tabName(tabConfig.title)
            Tracker.logEvent("mboxsdk_tab_click", spaceId, params)
        }
    }

    /**
     * Milliseconds of the last forwarded new-message event; the starting zero lets the first event
     * through.
     */
    private var newMessageCheckTime = 0L

    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive below STARTED are dropped, not queued.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return
            }
            val action = intent.action ?: return
            if ("mbox_event_new_message" == action) {
                handleNewMessage()
            } else if ("mbox_event_show_reddot" == action) {
                // When the extra is missing and no tab sits at the default position, getTabAt
                // returns null and the event is ignored.
                val position = intent.getIntExtra("position", 9999)
                handleShowingRedDot(position, true)
            }
        }
    }

    /**
     * Throttles to one pass per 30 seconds: after a pass at 0 s, an event at 10 s returns early
     * and one at 31 s goes through. Each registered child fragment is told, with true only for the
     * index matching the current pager item.
     */
    fun handleNewMessage() {
        if (System.currentTimeMillis() - newMessageCheckTime < NEW_MESSAGE_CHECK_DURATION) {
            return
        }

        val fragments = adapter.registeredFragments
        val size = fragments.size()
        for (i in 0 until size) {
            val tabFragment = fragments.get(i) as TabFragment
            if (viewPager.currentItem == i) {
                tabFragment.handleNewMessageEvent(true)
            } else {
                tabFragment.handleNewMessageEvent(false)
            }
        }
        // Stamped after the loop, so the 30 second window starts once forwarding ends.
        newMessageCheckTime = System.currentTimeMillis()
    }

    /**
     * A dot is never shown on the tab already on screen; hiding always applies.
     */
    fun handleShowingRedDot(position: Int, showing: Boolean) {
        val tab = tabLayout.getTabAt(position) ?: return
        if (showing) {
            if (viewPager.currentItem != position) {
                viewHolder(tab).setRedDotVisible(true)
            }
        } else {
            viewHolder(tab).setRedDotVisible(false)
        }
    }

    /**
     * Only valid for tabs that got a holder in onViewCreated.
     */
    private fun viewHolder(tab: TabLayout.Tab) = tab.tag as TabViewHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must come from newInstance; missing arguments or a missing config throw here.
        val args = checkNotNull(arguments) { "args is null" }
        tabHostConfig = args.getParcelable(TAB_HOST_ARG)
                ?: throw IllegalStateException("tabHostConfig is null")

        spaceId = tabHostConfig.spaceIdConfig.getSpaceId(MboxSpaceType.MessageList)

        // The receiver lives from here until onDestroy, longer than the view, and the lifecycle
        // check in onReceive filters out events outside the started state.
        LocalBroadcastManager.getInstance(requireContext()).apply {
            registerReceiver(messageReceiver, IntentFilter("mbox_event_new_message"))
            registerReceiver(messageReceiver, IntentFilter("mbox_event_show_reddot"))
        }

        // Logs a screen view for the first tab at creation, so the config needs at least one tab.
        val tabConfig = tabHostConfig.tabs[0]
        val params = FlurryParams()
            .screenName(tabConfig.i13nParamOfScreenName)
            .tabName(tabConfig.title)
            .spaceId(spaceId.toString())
        Tracker.logScreenView(tabConfig.i13nScreenName, tabConfig.i13nEventName, spaceId, params)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mbox_fragment_tab_host, container, false)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(messageReceiver)
        onMessageClickListener = null
        messageFilter = null
        super.onDestroy()
    }

    /**
     * Callbacks are removed with the view; onViewCreated registers them again on the next view.
     */
    override fun onDestroyView() {
        viewPager.unregisterOnPageChangeCallback(onPageChanged)
        tabLayout.removeOnTabSelectedListener(onTabSelectedListener)
        super.onDestroyView()
    }

    companion object {
        private const val TAB_HOST_ARG = "tabHostConfig"
        /**
         * onCreate needs the config under TAB_HOST_ARG, so the fragment should be created through
         * this method.
         */
        fun newInstance(tabHostConfig: MboxTabHostConfig): MboxTabHostFragment {
            val args = Bundle()
                .apply { putParcelable(TAB_HOST_ARG, tabHostConfig) }
            return MboxTabHostFragment().apply {
                arguments = args
            }
        }

        private const val NEW_MESSAGE_CHECK_DURATION = 30 * 1000

        /** Titles a tab of the pager as TabLayoutMediator configures it. */
        @JvmStatic
        fun configureTab(fragment: MboxTabHostFragment, tab: TabLayout.Tab, position: Int) {
            // Same title lookup as the mediator lambda in onViewCreated.
            tab.text = fragment.tabHostConfig.tabs[position].title
        }
    }
}
