/*
 * Shows Material Snackbars on the content view of the Activity found from a Context. The
 * string-resource overloads resolve the text and delegate to the CharSequence ones, which all
 * build through createSnackbar. When createSnackbar returns null, nothing is shown and show
 * returns null instead of Unit. Each created Snackbar gets 20dp added to its bottom margin.
 */
package com.dratemex.mobile.client.android.player.ui.util

import android.content.Context
import android.view.ViewGroup

import androidx.annotation.StringRes

import com.google.android.material.snackbar.Snackbar
import com.dratemex.mobile.client.android.player.ui.widget.WindowUtils

import kotlin.jvm.JvmStatic

object SnackBar {
    @JvmStatic
    fun show(context: Context, @StringRes resId: Int, duration: Int): Unit? {
        return show(context, context.getString(resId), duration)
    }

    @JvmStatic
    fun showWithAction(context: Context, @StringRes resId: Int, duration: Int, action: CharSequence,
                       actionCallback: () -> Unit) {
        showWithAction(context, context.getString(resId), duration, action, actionCallback)
    }

    @JvmStatic
    fun show(context: Context, displayMessage: CharSequence, duration: Int): Unit? {
        return createSnackbar(context, displayMessage, duration)?.show()
    }

    @JvmStatic
    fun showWithAction(context: Context, displayMessage: CharSequence, duration: Int,
                       action: CharSequence,
                       actionCallback: () -> Unit) {
        createSnackbar(context, displayMessage, duration)?.apply {
            // The clicked View is ignored, because the callback takes no arguments.
            setAction(action, {
                actionCallback()
            })
        }?.show()
    }

    fun createSnackbar(context: Context, message: CharSequence, length: Int): Snackbar? {
        return ActivityUtil.scanForActivity(context)?.let {
            // The !! throws if the content view cannot be found.
            Snackbar.make(it.window.decorView.rootView.findViewById<android.view.View>(android.R.id.content)!!, message,
                          length)
        }.also {
            it?.run {
                // Only the bottom margin changes: 20dp, converted to pixels, is added to the
                // existing value, and the params are reassigned so the view picks them up.
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                        params.bottomMargin + WindowUtils.getPxFromDp(20))
                view.layoutParams = params
            }
        }
    }
}
