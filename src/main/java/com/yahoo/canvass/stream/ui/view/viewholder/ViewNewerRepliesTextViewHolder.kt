/*
 * Binds a recycler row whose single text view either hides or, when shown, takes the theme text
 * color and forwards taps to the given listener. The card background is applied once at creation,
 * while visibility, color and click handling are reset on each bind.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.ui.view.listener.OnViewNewerRepliesClick
import com.yahoo.canvass.stream.utils.ThemeUtils

import kotlinx.android.extensions.LayoutContainer

class ViewNewerRepliesTextViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

    private val context: Context = containerView.context

    init {
        containerView.setBackgroundColor(ThemeUtils.getCardBackgroundColor(context))
    }

    fun bind(onViewNewerRepliesClick: OnViewNewerRepliesClick?, shouldShow: Boolean) {
        // Hiding only changes visibility, so a click listener set by an earlier bind stays
        // attached.
        if (!shouldShow) {
            containerView.findViewById<TextView>(R.id.view_newer_replies).visibility = View.GONE
        } else {
            containerView.findViewById<TextView>(R.id.view_newer_replies).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.view_newer_replies)
                    .setTextColor(ThemeUtils.getViewNewerRepliesTextColor(context))
            containerView.findViewById<TextView>(R.id.view_newer_replies).setOnClickListener {
                // With a null listener the tap does nothing.
                onViewNewerRepliesClick?.onViewNewerRepliesClicked()
            }
        }
    }
}
