/*
 * Shared base for the library's activities: onCreate fetches the stream component, applies its
 * custom theme or finishes early when the component is missing, then sets the cutout mode and the
 * host-supplied system UI flags. Those flags come from CanvassParamsProvider. A listener reapplies
 * them, and so does each regain of window focus. Activity results are forwarded to the host's
 * listener after the framework handles them. The home button hides the keyboard and finishes.
 */
package com.yahoo.canvass.stream.ui.view.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.KeyboardUtils
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl

open class BaseActivity : AppCompatActivity() {

    private fun setDisplayCutoutMode() {
        // Cutout mode exists only from API 28; with NEVER the window is laid out clear of the
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        }
    }

    private fun setSystemUiVisibility() {
        CanvassParamsProvider.canvassParams?.systemUiVisibility?.let { systemUiVisibility ->
            window.decorView.systemUiVisibility = systemUiVisibility
            // Re-apply the requested flags whenever the system clears them
            window.decorView.setOnSystemUiVisibilityChangeListener {
                // The mask is applied before the comparison, so flags are restored only once none
                // of the requested bits remain: requested 0x6 and reported 0x0 gives 0 and
                // reapplies, but reported 0x2 gives 2 and nothing happens.
                if (it and systemUiVisibility == View.VISIBLE) {
                    window.decorView.systemUiVisibility = systemUiVisibility
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CanvassParamsProvider.canvassParams?.canvassActivityResultListener?.onCanvassActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val streamComponent = CanvassInjector.getDaggerStreamComponent()
        if (streamComponent == null) {
            LoggingUtilsImpl.logHandledException(Throwable("StreamComponent was null during BaseActivity onCreate"))
            finish()
            return
        }

        val customTheme = streamComponent.customTheme()
        // Zero is treated as no custom theme; setting it here, before subclasses call
        // setContentView, lets their layouts inflate with it.
        if (customTheme.activityTheme != 0) {
            setTheme(customTheme.activityTheme)
        }

        setDisplayCutoutMode()

        setSystemUiVisibility()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                KeyboardUtils.hideKeyboard(currentFocus)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            setSystemUiVisibility()
        }
    }
}
