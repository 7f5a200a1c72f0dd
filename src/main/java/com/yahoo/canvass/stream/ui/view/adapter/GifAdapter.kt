/*
 * Shows Gif items from the CanvassAdapter list, binding each to a GifSelectViewHolder. Every
 * holder gets the same selection listener when it is created, so all rows report picks to one
 * place.
 */
package com.yahoo.canvass.stream.ui.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.gif.Gif
import com.yahoo.canvass.stream.ui.view.listener.GifSelectedListener
import com.yahoo.canvass.stream.ui.view.viewholder.GifSelectViewHolder

class GifAdapter(private val gifSelectedListener: GifSelectedListener) : CanvassAdapter<Gif, GifSelectViewHolder>() {
    override fun onBindViewHolder(holder: GifSelectViewHolder, position: Int) {
        // May be null because the base list holds nullable items; the holder receives it as is.
        val gif = getItem(position)
        holder.bind(gif)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GifSelectViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.canvass_gif_select_view, parent, false)
        return GifSelectViewHolder(view, gifSelectedListener)
    }
}
