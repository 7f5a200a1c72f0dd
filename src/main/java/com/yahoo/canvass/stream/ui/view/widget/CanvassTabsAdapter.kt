/*
 * Spinner adapter with one extra leading position. Position 0 always shows the currently selected
 * tab, and positions 1 to n map to tabs 0 to n-1. The closed view and the drop-down's first row
 * show the selected title, while the other drop-down rows are colored by whether they match it.
 * Both only change after setSelectedPosition updates the stored index.
 */
package com.yahoo.canvass.stream.ui.view.widget

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.yahoo.canvass.R

class CanvassTabsAdapter(private val tabs: List<String>, private var selectedPosition: Int): BaseAdapter() {
    /**
     * Example with tabs [A, B, C] and selectedPosition 1: position 0 maps to 1 (B), and position 3
     * maps to 2 (C). The selected index must lie inside tabs, or the list lookups throw.
     */
    private fun getActualPosition(position: Int): Int  {
        return if (position == 0) {
            selectedPosition
        } else {
            position - 1
        }
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    override fun getCount(): Int {
        // one tab is for drop-down selector
        return tabs.size + 1
    }

    override fun getItem(position: Int): String {
        val actualPosition = getActualPosition(position)
        return tabs[actualPosition]
    }

    override fun getItemId(position: Int): Long {
        // All positions share id 0.
        return 0
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The position is adjusted by 1 so that the closed spinner is populated with a selectable item.
        val view = View.inflate(parent.context, R.layout.canvass_sort_tab_closed, null)
        val actualPosition = getActualPosition(position)
        val tabTitle = tabs[actualPosition]
        val tabTextView = view.findViewById<TextView>(R.id.sort_tab_closed_text_view)
        tabTextView.text = tabTitle
        return view
    }

    @SuppressLint("ViewHolder")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val actualPosition = getActualPosition(position)
        val title = tabs[actualPosition]
        val view: View
        if (position == 0) {
            view = View.inflate(parent.context, R.layout.canvass_sort_tab_selected, null)
            val selectedTextView = view.findViewById<TextView>(R.id.sort_tab_selected_text_view)
            selectedTextView.text = title
        } else {
            view = View.inflate(parent.context, R.layout.canvass_sort_tab, null)
            val nonSelectedTextView = view.findViewById<TextView>(R.id.sort_tab_text_view)
            nonSelectedTextView.text = title
            // In the example, position 2 maps to B and is colored as selected, while position 0
            // shows B as well.
            if (selectedPosition == actualPosition) {
                nonSelectedTextView.setTextColor(ContextCompat.getColor(nonSelectedTextView.context, R.color.canvass_selected_tab))
            } else {
                nonSelectedTextView.setTextColor(ContextCompat.getColor(nonSelectedTextView.context, R.color.canvass_inactive_tab))
            }
        }
        return view
    }
}
