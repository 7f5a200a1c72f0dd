/*
 * Shows one message image full screen on black in a zoomable PhotoView. launch passes an
 * ImageMessageDetail as a parcelable extra. onCreate reads it, logs and finishes when no image is
 * present, picks the image link for the screen width and loads it through GlideWrapperImpl. The
 * load uses a listener that hides the loading spinner, and onStop drops the listener field.
 */
package com.yahoo.canvass.stream.ui.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.ImageMessageDetail
import com.yahoo.canvass.stream.utils.ImagePicker
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.stream.utils.glide.GlideWrapperImpl

class FullScreenImageActivity : BaseActivity() {

    companion object {
        private const val KEY_IMAGE_MESSAGE_DETAIL = "key_image_message_details"

        fun launch(context: Context, imageMessageDetail: ImageMessageDetail) {
            val intent = Intent(context, FullScreenImageActivity::class.java)
            intent.putExtra(KEY_IMAGE_MESSAGE_DETAIL, imageMessageDetail)
            context.startActivity(intent)
        }
    }

    private var gifRequestListener: RequestListener<Drawable>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no extras no layout is set and nothing loads.
        if (intent != null && intent.extras != null) {
            setContentView(R.layout.canvass_full_screen_picture)

            val colorDrawable = ColorDrawable(Color.BLACK)
            findViewById<FrameLayout>(R.id.full_screen_image_view_container).background = colorDrawable

            val extras = intent.extras
            val imageMessageDetail = extras?.getParcelable<ImageMessageDetail>(KEY_IMAGE_MESSAGE_DETAIL)
            val imageMessageDetailsImage = imageMessageDetail?.imageMessageDetailsImage

            if (imageMessageDetailsImage == null) {
                LoggingUtilsImpl.logHandledException(Exception("ImageMessageDetailsImage was null during FullScreenImageActivity onCreate"))
                finish()
                return
            }

            // Both callbacks return false, so Glide still delivers the result or the failure to
            // the target itself.
            gifRequestListener = object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    findViewById<ProgressBar>(R.id.image_loading_progress)?.visibility = View.GONE
                    return false
                }
            }

            // A transparent placeholder keeps the black background showing until the image
            // arrives.
            val requestOptions = RequestOptions()
                    .placeholder(android.R.color.transparent)

            val width = resources.displayMetrics.widthPixels
            // The screen width in pixels is what ImagePicker matches the image against; the chosen
            // link supplies both the url and the previewUrl handed to the wrapper.
            val imageLink = ImagePicker.getBestDisplayImageWithDefault(imageMessageDetailsImage, width)
            GlideWrapperImpl(this).load(imageLink.url
                    , findViewById<PhotoView>(R.id.full_screen_image_view)
                    , requestOptions
                    , gifRequestListener
                    , imageLink.previewUrl)

            // The status bar is painted black too so it blends with the background.
            window.statusBarColor = Color.BLACK
        }
    }

    @SuppressLint("CheckResult")
    override fun onStop() {
        super.onStop()
        // Clearing the field releases the activity's reference to the listener once the screen is
        // no longer visible.
        gifRequestListener = null
    }
}
