/*
 * Glide request listener that hides the given image view when loading fails and shows it once a
 * drawable is ready, so a failed load takes no layout space.
 */
package com.yahoo.canvass.stream.ui.view.fragment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class SmartLinkImageListener(private val view: ImageView) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        view.visibility = View.GONE
        // Returning false lets Glide go on updating the target as usual; this listener only
        // toggles visibility.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        view.visibility = View.VISIBLE
        return false
    }

}
