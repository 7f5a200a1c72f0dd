/*
 * Shows a bottom-anchored dialog with a transparent window background that names the account
 * signed in automatically, and opens the account switcher when tapped. A caller sets the username
 * and image URI arguments and then calls the three-argument show. That call either adds the
 * fragment or, if the manager's state is already saved, logs a skip event. When the fragment is
 * added, show also posts a DismissDialogTask to the main looper to close it after the given delay.
 * onResume logs the shown event and clears AutoSignInManager.shouldShowAutoSignInMessage, and
 * onStop dismisses the dialog whenever the host stops.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.quatador.mobile.platform.phoenix.core.databinding.PhoenixFragmentAutoSignInDialogBinding

class AutoSignInDialogFragment : DialogFragment() {
    /**
     * Resolved by reflection in onClick; if the class is not found, the tap only logs an error.
     */
    private val activityClassName = "com.quatador.mobile.platform.phoenix.core.AccountSwitcherActivity"

    fun onClick(activity: FragmentActivity) {
        AnalyticsTracker.getInstance().logEvent("phnx_auto_sign_in_toast_clicked", null)
        // Dismissing before the lookup means the dialog closes even when the class cannot be
        // loaded.
        dismiss()

        try {
            val activityClass = Class.forName(activityClassName)
            activity.startActivity(Intent(activity, activityClass))
        } catch (e: ClassNotFoundException) {
            Log.e(TAG, e.message ?: "ClassNotFoundException")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps this fragment instance across configuration changes.
        retainInstance = true
        // The inflater is cloned with the phoenix DayNight theme so the layout is styled the same
        // whatever the host activity's theme is.
        val binding =
            PhoenixFragmentAutoSignInDialogBinding.inflate(inflater.cloneInContext(
                ContextThemeWrapper(activity, R.style.Theme_Phoenix_DayNight_Default)), container, false)
        val view = binding.root
        val displayUsername = arguments?.getString(DISPLAY_USERNAME_KEY)
        val displayImageUri = arguments?.getString(DISPLAY_IMAGE_URI_KEY)
        // The username is wrapped in bold tags inside the localized message and then parsed as
        // compact HTML.
        val autoSignInText = HtmlCompat.fromHtml(activity!!.getString(R.string.phoenix_account_sign_in_toast_message,
            "<b>$displayUsername</b>"), HtmlCompat.FROM_HTML_MODE_COMPACT)
        binding.autoSignInUsername.text = autoSignInText

        val okHttpClient = AccountNetworkAPI.getInstance(context).okHttpClient
        val imageView = binding.autoSignInIcon
        // The avatar is fetched with the account network client's OkHttp instance.
        ImageLoader.loadImageIntoView(okHttpClient, context, displayImageUri, imageView)

        // The transparent window background leaves only the layout's own background visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setGravity(Gravity.BOTTOM)
        val params = dialog!!.window?.attributes
        if (params != null) {
            // With bottom gravity, y lifts the window this many pixels above the bottom edge.
            params.y = resources.getDimensionPixelOffset(R.dimen.phoenix_auto_sign_in_popup_window_offset_y)
            dialog!!.window?.attributes = params
        }
        // The whole background area is the tap target.
        binding.autoSignInBackground.setOnClickListener { onClick(activity!!) }
        return view
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.getInstance().logEvent("phnx_auto_sign_in_toast_shown", null)
        // The flag is cleared only once the dialog is really on screen, so autoSignInMessageCheck
        // stops queuing further messages.
        AutoSignInManager.shouldShowAutoSignInMessage.set(false)
    }

    override fun onStop() {
        // onStop can run after state has been saved, when a plain dismiss may throw
        // IllegalStateException.
        dismissAllowingStateLoss()
        super.onStop()
    }

    fun show(manager: FragmentManager, tag: String, delayInDisplayTimeInMillis: Long) {
        // A saved state means a commit would fail, so the dialog is skipped and no dismiss timer
        // is posted.
        if (!manager.isStateSaved) {
            super.show(manager, tag)
        } else {
            AnalyticsTracker.getInstance().logEvent("phnx_auto_sign_in_toast_not_show", null)
            return
        }

        val handler = Handler(Looper.getMainLooper())
        val dismissDialogTask = DismissDialogTask(this)
        // The delay is in milliseconds; AutoSignInManager passes 10 seconds as 10000.
        handler.postDelayed(dismissDialogTask, delayInDisplayTimeInMillis)
    }

    companion object {
        const val DISPLAY_USERNAME_KEY = "displayUsername"
        const val DISPLAY_IMAGE_URI_KEY = "displayImageUri"
        const val TAG = "AutoSignInDialog"
    }

    class DismissDialogTask(dialogFragment: AutoSignInDialogFragment) : Runnable {
        private val fragment = dialogFragment

        override fun run() {
            // fragmentManager is null once the fragment has been removed, for example after a tap
            // or onStop, and then the task does nothing.
            if (fragment?.fragmentManager != null) {
                fragment.dismissAllowingStateLoss()
            }
        }
    }
}
