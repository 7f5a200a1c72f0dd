/*
 * Blurs a bitmap off the main thread with BitmapUtil at a fixed radius of 20, then passes the
 * result to the optional listener on the main thread.
 */
package com.yahoo.mobile.client.android.libs.feedback

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask

import com.yahoo.mobile.client.share.util.BitmapUtil

/**
 * An AsyncTask for blurring a Bitmap.
 */
class BlurBitmapAsyncTask(
    context: Context,
    private val bitmap: Bitmap,
    private val listener: OnScreenshotBlurredListener?
) : AsyncTask<Void, Void, Bitmap>() {

    /**
     * Keeps the application context instead of the given one, so a running task holds no reference
     * to an Activity.
     */
    private val appContext: Context = context.applicationContext

    override fun doInBackground(vararg params: Void): Bitmap {
        return BitmapUtil.blurBitmap(appContext, bitmap, BLUR_RADIATION.toFloat())
    }

    override fun onPostExecute(bitmap: Bitmap) {
        super.onPostExecute(bitmap)

        // With a null listener, the blurred bitmap is dropped.
        listener?.onScreenshotBlurred(bitmap)
    }

    companion object {
        private val BLUR_RADIATION = 20
    }
}
