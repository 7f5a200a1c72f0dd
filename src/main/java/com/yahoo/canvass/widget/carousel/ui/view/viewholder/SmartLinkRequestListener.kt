/*
 * These Glide callbacks serve the link holder. On a successful load the drawable is placed into
 * the holder's link_image, and on failure that view is hidden.
 */
package com.yahoo.canvass.widget.carousel.ui.view.viewholder

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.android.synthetic.main.canvass_carousel_link_message_item.*

internal class SmartLinkRequestListener(val holder: CarouselLinkMessageViewHolder) : RequestListener<Drawable> {

    /**
     * Sets the image on the image view in the callback instead of in bind().
     * */
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        holder.link_image?.setImageDrawable(resource)
        // Returning false leaves the request unconsumed, so Glide still goes on to hand the
        // resource to its target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        holder.link_image?.visibility = View.GONE
        // Returning false lets Glide carry on with the target's normal failure handling after
        // link_image is hidden.
        return false
    }
}
