/*
 * Holds a context row in a recycler list. Its bind takes a listener, tags and params but changes
 * nothing, so the row shows only its inflated layout.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener

open class ContextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        const val VIEW_TYPE: Int = 100
        const val DEFAULT_VIEW_TYPE: Int = 200
    }

    fun bind(listener: ActionIconsClickedListener, tags: List<String>, canvassParams: CanvassParams) {
        // Do nothing
    }
}
