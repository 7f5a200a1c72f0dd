/*
 * Wraps Glide.with for a Context or a View, printing any exception it throws and returning null
 * instead.
 */
package com.yahoo.mobile.common.util

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

fun Context.getRequestManager(): RequestManager? = try {
  Glide.with(this)
} catch (e: Exception) {
  e.printStackTrace()
  null
}

fun View.getRequestManager(): RequestManager? = try {
  Glide.with(this)
} catch (e: Exception) {
  e.printStackTrace()
  null
}
