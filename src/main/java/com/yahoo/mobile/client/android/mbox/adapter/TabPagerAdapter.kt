package com.yahoo.mobile.client.android.mbox.adapter

import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.yahoo.mobile.client.android.mbox.fragement.TabFragment
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageClickListener
import com.yahoo.mobile.client.android.mbox.listener.MboxMessageFilter
import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig

/** One [TabFragment] a tab of the host config; the pages made are kept by position. */
class TabPagerAdapter(
    private val fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val tabHostConfig: MboxTabHostConfig
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    val registeredFragments = SparseArray<Fragment>()
    private var tabHostArgs: Bundle? = null
    private var messageClickListener: MboxMessageClickListener? = null
    private var messageFilter: MboxMessageFilter? = null

    fun setTabHostArgs(args: Bundle) {
        tabHostArgs = args
    }

    fun setMessageClickListener(listener: MboxMessageClickListener?) {
        messageClickListener = listener
    }

    fun setMessageFilter(filter: MboxMessageFilter?) {
        messageFilter = filter
    }

    override fun getItemCount() = tabHostConfig.tabs.size

    override fun createFragment(position: Int): Fragment =
        TabFragment.Builder()
            .setPosition(position)
            .setTabConfig(tabHostConfig.tabs[position])
            .setTabHostConfig(tabHostConfig)
            .build()
            .apply {
                setMessageClickListener(messageClickListener)
                setMessageFilter(messageFilter)
                registeredFragments.put(position, this)
            }

    /**
     * Pages the pager restores from saved state (after a rotation or a process restore) are not
     * made by createFragment, so they get the listener and filter here and are kept by position.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        fragmentManager.fragments.filterIsInstance<TabFragment>().forEach {
            it.setMessageClickListener(messageClickListener)
            it.setMessageFilter(messageFilter)
            registeredFragments.put(it.requireArguments().getInt("position"), it)
        }
    }
}
