/*
 * Provides a media route button that creates its dialogs through CustomMediaRouteDialogFactory and
 * runs on a specially themed context. JvmOverloads generates one-, two- and three-argument
 * constructors, so the button can be inflated from layouts.
 */
package com.dratemex.mobile.client.android.player.ui.cast

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper

import androidx.mediarouter.R
import androidx.mediarouter.app.MediaRouteButton

/**
 * Custom MediaRouteButton which provides a CustomMediaRouteDialogFactory.
 */
open class CustomMediaRouteButton @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.mediaRouteButtonStyle
) : MediaRouteButton(getThemedContext(context), attrs, defStyleAttr) {
    init {
        dialogFactory = CustomMediaRouteDialogFactory()
    }

    override fun toString(): String {
        return "CustomMediaRouteButton{} " + super.toString()
    }

    companion object {
        // Wraps the context in the AppCompat theme and then in the MediaRouter theme.
        private fun getThemedContext(context: Context?): Context {
            // The MediaRouter theme is applied on top of the AppCompat theme, so its values take
            // precedence wherever both themes set the same attribute.
            val wrapper = ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat)
            return ContextThemeWrapper(wrapper, R.style.Theme_MediaRouter)
        }
    }
}
