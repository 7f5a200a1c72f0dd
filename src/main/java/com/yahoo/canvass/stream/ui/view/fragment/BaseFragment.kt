/*
 * Base fragment that reads a CustomTheme from the injected stream component once the activity
 * exists. It applies the theme's night mode to the AppCompatActivity delegate. If no component
 * exists, it logs a handled exception and finishes the activity. setStatusBarColor and
 * customizeToolbar use the stored theme, so they reflect it only after onActivityCreated has run.
 */
package com.yahoo.canvass.stream.ui.view.fragment

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.yahoo.canvass.R
import com.yahoo.canvass.api.CustomTheme
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.userprofile.utils.setStatusBarColor

open class BaseFragment : Fragment() {

    /**
     * Stays null until onActivityCreated finds a stream component.
     */
    private var customTheme : CustomTheme? = null

    private fun setNightMode(nightMode: Int?) {
        // A null night mode leaves the delegate's current setting unchanged.
        nightMode ?: return
        ((activity as? AppCompatActivity)?.delegate)?.localNightMode = nightMode
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (CanvassInjector.getDaggerStreamComponent() != null) {
            val streamComponent = CanvassInjector.getDaggerStreamComponent()
            customTheme = streamComponent.customTheme()
            setNightMode(customTheme?.nightMode)
        } else {
            LoggingUtilsImpl.logHandledException(Throwable("StreamComponent was null during BaseFragment onActivityCreated"))
            // Without a component no theme can be loaded, so the hosting screen is closed.
            activity?.finish()
        }
    }

    fun setStatusBarColor() {
        val window = activity?.window
        if (window != null) {
            // Passes null when no theme was loaded.
            window.setStatusBarColor(customTheme)
        }
    }

    fun customizeToolbar(screenName: ScreenName?) {
        // Only REPLIES gets a title; every other value, including null, yields an empty title.
        val title = when (screenName) {
            ScreenName.REPLIES -> getString(R.string.canvass_replies)
            else -> ""
        }
        customizeToolbar(title)
    }

    fun customizeToolbar(title: String?) {
        // A non-AppCompat host or a missing action bar means nothing is changed.
        val supportActionBar = (activity as? AppCompatActivity)?.supportActionBar
        if (supportActionBar != null) {
            // The theme's drawable wins; otherwise the bundled gradient is used, also when no
            // theme was loaded.
            val toolbarDrawable = if (customTheme?.toolbarDrawable != null) {
                customTheme?.toolbarDrawable
            } else {
                ContextCompat.getDrawable(requireContext(),R.drawable.canvass_user_profile_gradient)
            }
            supportActionBar.setBackgroundDrawable(toolbarDrawable)
            supportActionBar.setHomeButtonEnabled(true)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.title = title
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
