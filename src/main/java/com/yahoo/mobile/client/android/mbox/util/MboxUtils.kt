package com.yahoo.mobile.client.android.mbox.util

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.format.DateUtils
import android.util.Log
import android.view.ContextThemeWrapper
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver.StyledAttrs
import com.yahoo.platform.mobile.messaging.mbox.R
import java.io.IOException

/** [context] themed with [forceThemeId], or with the Mbox theme when it is 0. */
fun withMboxStyle(context: Context, @StyleRes forceThemeId: Int): Context =
    ContextThemeWrapper(context, if (forceThemeId != 0) forceThemeId else R.style.MboxTheme)

/** The context of this fragment's (themed) layout inflater. */
fun Fragment.requireThemedContext(): Context = layoutInflater.context

fun Context.resolveStyledColor(@AttrRes attr: Int): Int = StyledAttrs(this).getColor(attr)

fun Context.resolveStyledDrawable(@AttrRes attr: Int): Drawable? = StyledAttrs(this).getDrawable(attr)

object MboxLog {
    private const val PREFIX = "Mbox/"

    fun d(tag: String, message: String) {
        Log.d(PREFIX + tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(PREFIX + tag, message)
    }
}

/** Events the message box sends itself through the local broadcast manager. */
sealed class BroadcastEvent(private val action: String) {
    /** Raises the red dot on the tab at [position]. */
    class ShowRedDot(private val position: Int) : BroadcastEvent("mbox_event_show_reddot") {
        override fun fill(intent: Intent) {
            intent.putExtra("position", position)
        }
    }

    open fun fill(intent: Intent) {}

    fun send(context: Context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action).also { fill(it) })
    }
}

object DateTimeUtils {
    /** "5 minutes ago" and the like, for a time in milliseconds since the epoch. */
    fun convertToRelativeTime(timeMillis: Long): String =
        DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}

object ErrorUtils {
    /** The text shown for a failed request. */
    fun getApiErrorMessage(error: Throwable): String = when (error) {
        is IOException -> "Network error: ${error.message ?: error.javaClass.simpleName}"
        else -> error.message ?: error.javaClass.simpleName
    }
}

object AppIdUtils {
    /** The icon shown for messages of [appId]: this app's own icon. */
    fun getIconUri(context: Context, appId: String): Uri =
        Uri.parse("android.resource://${context.packageName}/${context.applicationInfo.icon}")

    /** The package of the app that [appId] names: a message's app id is its app's package name. */
    fun getLaunchPackageName(appId: String): String? = appId
}
