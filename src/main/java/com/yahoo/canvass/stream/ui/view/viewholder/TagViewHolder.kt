/*
 * Binds one tag string to whichever tag buttons its inflated layout contains, and calls the
 * listener when one of them is tapped.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.ui.view.listener.TagClickListener

import kotlinx.android.extensions.LayoutContainer

class TagViewHolder (override val containerView: View, private val listener: TagClickListener?) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bind(text: String) {

        // findViewById returns null for an id absent from the layout, so each safe call skips a
        // button the layout lacks.
        containerView.findViewById<AppCompatButton>(R.id.canvass_tag)?.text = text
        containerView.findViewById<AppCompatButton>(R.id.canvass_tag)?.setOnClickListener {
            listener?.onTagClicked(text)
        }

        // The add-new button shows the given text but always reports "#" when tapped.
        containerView.findViewById<AppCompatButton>(R.id.canvass_tag_add_new)?.text = text
        containerView.findViewById<AppCompatButton>(R.id.canvass_tag_add_new)?.setOnClickListener {
            listener?.onTagClicked("#")
        }
    }
}
