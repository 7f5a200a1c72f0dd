/*
 * Shows one GIF choice as a thumbnail in a picker list. Bind loads the first wrapper's images at
 * half the screen width, and a tap on the thumbnail reports the whole Gif to the listener.
 */
package com.yahoo.canvass.stream.ui.view.viewholder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.gif.Gif
import com.yahoo.canvass.stream.ui.view.listener.GifSelectedListener
import com.yahoo.canvass.userprofile.utils.ViewBindingUtils

import kotlinx.android.extensions.LayoutContainer

class GifSelectViewHolder(
    override val containerView: View,
    private val gifSelectedListener: GifSelectedListener
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    private val context = containerView.context
    /**
     * Half the screen width in pixels, truncated. For example, a 1080 px wide screen gives 540.
     */
    private val availableWidth: Int = (context.resources.displayMetrics.widthPixels / 2F).toInt()

    fun bind(gif: Gif?) {
        // If the Gif is null, its list is null or empty, or it has no images, nothing is loaded
        // and no click listener is set.
        gif?.gifs?.apply {
            val gifWrapper = if (isNotEmpty()) {
                get(0)
            } else {
                null
            }
            gifWrapper?.apply {
                gifImages?.let { images ->
                    ViewBindingUtils.loadImage(containerView.findViewById<ImageView>(R.id.gif_thumbnail), images, availableWidth)
                    containerView.findViewById<ImageView>(R.id.gif_thumbnail).setOnClickListener { gifSelectedListener.onGifSelected(gif) }
                }
            }
        }
    }
}
