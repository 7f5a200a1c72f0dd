/*
 * Intercepts a URL when it starts with any prefix in the app config's "XRPage" array; a missing
 * array or any error gives false.
 */
package com.yahoo.mobile.common.util

import android.content.Context
import com.yahoo.android.yconfig.ConfigManager

object XRPageLinkOpener {
  fun shouldIntercept(context: Context, url: String): Boolean {
    val xrPageUrls = ConfigManager.getInstance(context).appConfig.getJSONArray("XRPage") ?: return false
    return try {
      xrPageUrls.anyMatch { "$it".let { url.startsWith(it) } }
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }
  }
}
