/*
 * Binds a list row holding a JalviRexView. The row is hidden when there are no tags; otherwise it
 * is made visible and given the listener, tags and params.
 */
package com.yahoo.canvass.widget.jalvirex.ui.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.widget.jalvirex.ui.view.views.JalviRexView

/**
 * ViewHolder for canvass trending tags view
 */
class JalviRexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val jalviRexView: JalviRexView = itemView.findViewById(R.id.trending_tags_viewholder)

    /**
     * Returning right after GONE means JalviRexView.bind only ever receives a non-empty tag list.
     */
    fun bind(listener: ActionIconsClickedListener, tags: List<String>, canvassParams: CanvassParams) {
        if (tags.isEmpty()) {
            jalviRexView.visibility = View.GONE
            return
        }
        jalviRexView.visibility = View.VISIBLE
        jalviRexView.bind(listener, tags, canvassParams)
    }
}
