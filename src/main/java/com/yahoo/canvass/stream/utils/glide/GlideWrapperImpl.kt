/*
 * Wraps one Glide RequestManager with three load paths. The first is a drawable load with an
 * optional thumbnail and listener, the second is a GIF from a drawable resource, and the third is
 * a bitmap load.
 */
package com.yahoo.canvass.stream.utils.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

/**
 * Loads the SDK's images through Glide. A preview url, when given, shows as the thumbnail until the
 * full image arrives.
 */
class GlideWrapperImpl(private val requestManager: RequestManager) {

    /**
     * Glide.with ties the requests to the given context's lifecycle.
     */
    constructor(context: Context) : this(Glide.with(context))

    fun load(
        url: String?,
        imageView: ImageView,
        requestOptions: RequestOptions? = null,
        listener: RequestListener<Drawable>? = null,
        previewUrl: String? = null,
        placeholder: RequestOptions? = null
    ) {
        // Placeholder options are applied first and requestOptions second, so requestOptions wins
        // on any setting both contain. A null for either adds nothing.
        val options = RequestOptions().apply(placeholder ?: RequestOptions()).apply(requestOptions ?: RequestOptions())
        var request = requestManager.load(url).apply(options)
        if (!previewUrl.isNullOrEmpty()) {
            // The thumbnail request reuses the same merged options as the main request.
            request = request.thumbnail(requestManager.load(previewUrl).apply(options))
        }
        if (listener != null) {
            request = request.listener(listener)
        }
        request.into(imageView)
    }

    /**
     * The url parameter holds a drawable resource id, not a url.
     */
    fun loadGif(@DrawableRes url: Int, imageView: ImageView) {
        requestManager.asGif().load(url).into(imageView)
    }

    /**
     * Unlike load, this path requires requestOptions and has no preview or placeholder.
     */
    fun loadBitmap(url: String?, imageView: ImageView, requestOptions: RequestOptions, listener: RequestListener<Bitmap>?) {
        var request = requestManager.asBitmap().load(url).apply(requestOptions)
        if (listener != null) {
            request = request.listener(listener)
        }
        request.into(imageView)
    }
}
