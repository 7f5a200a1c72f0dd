/*
 * Holds one tab's label and red-dot views, looked up once from the view passed in; this class is
 * not a RecyclerView holder. Callers set the title, the red dot and the selected state separately.
 */
package com.yahoo.mobile.client.android.mbox.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yahoo.mobile.client.android.mbox.model.MboxTabConfig
import com.yahoo.platform.mobile.messaging.mbox.R

class TabViewHolder(
        view: View
) {
    private val labelView: TextView
    private val redDotView: ImageView

    init {
        labelView = view.findViewById(R.id.mbox_nc_tab_label)!!
        redDotView = view.findViewById(R.id.mbox_nc_tab_reddot)!!
    }

    fun bindTo(tabConfig: MboxTabConfig) {
        labelView.text = tabConfig.title
    }

    fun setRedDotVisible(visible: Boolean) {
        // INVISIBLE hides the dot but keeps its space, so the label does not move when the dot
        // toggles.
        redDotView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setSelected(selected: Boolean) {
        labelView.isSelected = selected
    }
}
