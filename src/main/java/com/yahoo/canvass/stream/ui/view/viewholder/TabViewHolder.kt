/*
 * Drives the sort-order dropdown in the comment stream: its spinner offers two tabs, top and
 * recent, and the chosen tab is written to the shared
 * CanvassParamsProvider.MutableParams.sortType. The initial selection is read from that same
 * shared value at construction, while the listener that receives sort and expand events arrives
 * later through bind. Opening and closing the spinner reports expansion to the listener. On the
 * comments screen, both opening the spinner and changing tabs also log analytics events.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.AdapterView

import androidx.recyclerview.widget.RecyclerView

import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.ViewHolderBindData
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.enums.SortType
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.ui.view.widget.CanvassTabsAdapter
import com.yahoo.canvass.stream.ui.view.widget.CanvassTabsSpinner
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider

import kotlinx.android.extensions.LayoutContainer

class TabViewHolder (override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer,
    CanvassTabsSpinner.StateChangeListener {

    private val context: Context

    private val tabs: List<String>
    /**
     * Null until bind runs. Every callback uses a safe call, so events before bind only update
     * sortType and analytics and otherwise do nothing.
     */
    private var listener: ActionIconsClickedListener? = null

    init {
        context = containerView.context
        tabs =
            listOf(R.string.canvass_top_tab, R.string.canvass_recent_tab).map { id ->
                context.getString(
                    id
                )
            }
        // Maps the stored sort string to a tab index: POPULAR gives 0, NEWEST gives 1, and
        // anything else, including null, falls back to 0.
        val selectedIndex =
            if (CanvassParamsProvider.MutableParams.sortType == SortType.POPULAR.toString()) {
                POPULAR_INDEX
            } else if (CanvassParamsProvider.MutableParams.sortType == SortType.NEWEST.toString()) {
                NEWEST_INDEX
            } else {
                POPULAR_INDEX
            }

        val canvassTabsSpinner: CanvassTabsSpinner = containerView.findViewById(R.id.canvass_tabs_spinner)
        canvassTabsSpinner.stateChangeListener = this
        val adapter = CanvassTabsAdapter(tabs, selectedIndex)
        canvassTabsSpinner.adapter = adapter
        canvassTabsSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is handled as closing the spinner rather than as a tab, so tab
                // indices are offset by one. For example, position 2 becomes index 1, which
                // handleTabChange turns into NEWEST.
                if (position == 0) {
                    onSpinnerClosed()
                } else {
                    this@TabViewHolder.handleTabChange(position - 1)
                    adapter.setSelectedPosition(position - 1)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(bindData: ViewHolderBindData) {
        listener = bindData.actionIconsClickedListener
    }

    fun handleTabChange(position: Int) {
        // Unknown indices fall back to POPULAR, the same fallback used when the initial selection
        // is chosen.
        val sortType = when (position) {
            POPULAR_INDEX -> SortType.POPULAR
            NEWEST_INDEX -> SortType.NEWEST
            else -> SortType.POPULAR
        }.toString()
        // The shared sort type is updated before the listener is notified, so code that reads
        // MutableParams during onSortByTabClicked sees the new value.
        CanvassParamsProvider.MutableParams.sortType = sortType
        listener?.onSortByTabClicked()
        if (CanvassParamsProvider.MutableParams.screenName == ScreenName.COMMENTS) {
            val params =
                Analytics.populateCommonParams(Analytics.Itc.STAYING, null, "cmmt_sort", sortType)
            params["sort_by"] = sortType
            Analytics.logEvent("canvass_stream_sort_tap", true, Config.EventTrigger.TAP, params)
        }
    }

    override fun onSpinnerClosed() {
        listener?.onSortByTabExpanded(false)
    }

    override fun onSpinnerOpened() {
        listener?.onSortByTabExpanded(true)
        var screenName = CanvassParamsProvider.MutableParams.screenName
        // A null sort type is logged as an empty string.
        var sortType = CanvassParamsProvider.MutableParams.sortType ?: ""
        // send sort analytics when sort button is clicked
        if (screenName == ScreenName.COMMENTS) {
            val params = Analytics.populateCommonParams(
                Analytics.Itc.STAYING,
                null, "cmmt_sort_btn", sortType
            )
            params.put("sort_by", sortType)
            Analytics.logEvent("canvass_stream_sort_button", true, Config.EventTrigger.TAP, params)
        }
    }

    companion object {
        private const val POPULAR_INDEX = 0
        private const val NEWEST_INDEX = 1
    }
}
