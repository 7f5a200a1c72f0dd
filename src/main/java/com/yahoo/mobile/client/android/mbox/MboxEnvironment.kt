package com.yahoo.mobile.client.android.mbox

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * What the message box takes from its host app: the server it talks to and how images load.
 */
class MboxEnvironment private constructor() {

    /** Loads message thumbnails and avatars into views. */
    interface ImageLoader {
        fun loadImage(url: String, view: ImageView)

        fun loadRoundedImage(url: String, view: ImageView)
    }

    /** Base URL of the message server. */
    var serverUrl: String = "http://localhost:8080/mbox"

    var imageLoader: ImageLoader = object : ImageLoader {
        override fun loadImage(url: String, view: ImageView) {
            Glide.with(view).load(url).into(view)
        }

        override fun loadRoundedImage(url: String, view: ImageView) {
            Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).into(view)
        }
    }

    companion object {
        private val instance = MboxEnvironment()

        @JvmStatic
        fun getInstance() = instance
    }
}
