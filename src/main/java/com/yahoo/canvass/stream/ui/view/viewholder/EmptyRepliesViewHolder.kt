/*
 * Shows or hides the empty-replies row in a recycler list. Bind gives the same visibility, taken
 * from shouldShow, to the whole row and to its text view.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.canvass.R
import com.yahoo.canvass.userprofile.utils.toVisibleOrGone

import kotlinx.android.extensions.LayoutContainer

internal class EmptyRepliesViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(shouldShow: Boolean) {
        containerView.visibility = shouldShow.toVisibleOrGone()
        // The inner text view is set as well, so it always matches its row.
        containerView.findViewById<TextView>(R.id.empty_replies_text_view).visibility = shouldShow.toVisibleOrGone()
    }
}
