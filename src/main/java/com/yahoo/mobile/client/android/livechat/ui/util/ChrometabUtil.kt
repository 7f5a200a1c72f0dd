package com.yahoo.mobile.client.android.livechat.ui.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.yahoo.mobile.common.util.openUriWithChromeTab as openInActivity

/**
 * Opens the url in a custom tab from any context: the activity behind the context opens it
 * through the app's common helper; a context without one starts a plain VIEW intent in a new task.
 */
fun Context.openUriWithChromeTab(url: String): Boolean {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context.openInActivity(url)
        }
        context = context.baseContext
    }
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    return true
}
