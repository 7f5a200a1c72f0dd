/*
 * Layout helpers: one resizes a view in place, and the other sums dimension resources into a reply
 * indent offset.
 */
package com.yahoo.canvass.stream.utils

import android.content.Context
import android.view.View
import com.yahoo.canvass.R

object DisplayUtils {
    fun changeViewLayoutParams (view: View, width: Int, height: Int) {
        val layoutParams = view.layoutParams
        layoutParams.width = width
        layoutParams.height = height
    }

    fun getLeftPositionForReplyIndentation(context: Context) : Int {
        val authorImageSize = context.resources.getDimensionPixelSize(R.dimen.canvass_comments_author_image_size)
        val userImageViewWidth = authorImageSize + context.resources.getDimensionPixelSize(R.dimen.canvass_comments_margin)
        // The indent is the author image size plus the comments margin plus the input margin, all
        // in pixels.
        return userImageViewWidth + context.resources.getDimensionPixelSize(R.dimen.canvass_input_margin)
    }
}
