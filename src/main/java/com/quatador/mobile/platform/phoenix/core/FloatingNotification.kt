/*
 * Builds and shows a bottom-anchored dialog notification with optional title, content, icon, left
 * background, up to two text buttons and a close button. The companion Builder's setters write
 * values into one shared Bundle and a few static fields, and build() hands a new fragment the
 * current listeners and a copy of that Bundle. onCreateView applies the theme and inflates the
 * binding. onViewCreated then sizes and positions the window and fills each view from the
 * arguments. onStart and onStop read the companion's static flags rather than the arguments, so
 * they follow the most recent setter calls.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.DialogFragment

import com.quatador.mobile.platform.phoenix.core.databinding.PhoenixFloatingNotificationDialogFragmentBinding

import kotlin.math.roundToInt

import theme.resolveAttr

/**
 * A floating notification shown as a dialog at the bottom of the screen, with at most 2 text buttons.
 */
@OpenForTesting
open class FloatingNotification : DialogFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; every `!!` use below assumes the view
     * currently exists.
     */
    private var binding: PhoenixFloatingNotificationDialogFragmentBinding? = null
    /**
     * Assigned by build() from the companion; NoOpClickListener until then.
     */
    var onClickListener1: View.OnClickListener = NoOpClickListener
    var onClickListener2: View.OnClickListener = NoOpClickListener

    /**
     * All builder state lives in this singleton, and build() resets none of it, so every value set
     * for one notification carries into later builds unless set again.
     */
    companion object Builder {
        private var allowAutoDismiss = false
        private var allowInteractionWithBackground = false
        private var button1ClickListener: View.OnClickListener = NoOpClickListener
        private var button2ClickListener: View.OnClickListener = NoOpClickListener
        /**
         * Shared by every build; build() copies it but never clears it, so keys from earlier
         * notifications remain.
         */
        private var pendingArguments = Bundle()
        /**
         * -1 is the sentinel that makes onViewCreated read the ratio from the theme attribute
         * instead.
         */
        private var bottomOffsetRatio = -1

        fun build(): FloatingNotification {
            val floatingNotification = FloatingNotification()
            floatingNotification.onClickListener1 = button1ClickListener
            floatingNotification.onClickListener2 = button2ClickListener
            // The fragment gets a copy of this Bundle, taken after the put below, so later builds
            // do not change its arguments.
            pendingArguments.putInt(BOTTOM_OFFSET_RATIO_KEY, bottomOffsetRatio)
            floatingNotification.arguments = Bundle(pendingArguments)
            return floatingNotification
        }

        /**
         * The Bundle entry is not read back here; onStop checks the static flag instead.
         */
        fun setAllowDismiss(allowDismiss: Boolean): Builder {
            pendingArguments.putBoolean(ALLOW_DISMISS_KEY, allowDismiss)
            allowAutoDismiss = allowDismiss
            return this
        }

        /**
         * onStart reads this static flag, not the Bundle entry, when deciding whether to let
         * touches through.
         */
        fun setAllowInteractionWithBackground(allow: Boolean): Builder {
            pendingArguments.putBoolean(ALLOW_INTERACTION_KEY, allow)
            allowInteractionWithBackground = allow
            return this
        }

        /**
         * Percent of the system screen height; for example, 10 on a 2000px-tall display lifts the
         * dialog 200px above the bottom.
         */
        fun setBottomOffsetRatio(bottomOffsetRatio: Int): Builder {
            pendingArguments.putInt(BOTTOM_OFFSET_RATIO_KEY, bottomOffsetRatio)
            this.bottomOffsetRatio = bottomOffsetRatio
            return this
        }

        /**
         * A null listener keeps whatever listener was set before, which is NoOpClickListener if
         * none was.
         */
        fun setButton1(buttonText1: String, onClickListener: View.OnClickListener?): Builder {
            pendingArguments.putString(BUTTON_TEXT_KEY_1, buttonText1)
            if (onClickListener != null) {
                this.button1ClickListener = onClickListener
            }
            return this
        }

        fun setButton2(buttonText2: String, onClickListener: View.OnClickListener?): Builder {
            pendingArguments.putString(BUTTON_TEXT_KEY_2, buttonText2)
            if (onClickListener != null) {
                this.button2ClickListener = onClickListener
            }
            return this
        }

        fun setContentText(contentText: String): Builder {
            pendingArguments.putString(CONTENT_TEXT_KEY, contentText)
            return this
        }

        /**
         * Null is stored as-is; onViewCreated treats null like empty and falls back to the icon
         * resource.
         */
        fun setIconFromUrl(iconImageUrl: String?): Builder {
            pendingArguments.putString(ICON_IMAGE_URL_KEY, iconImageUrl)
            return this
        }

        /**
         * 0 means no icon, since onViewCreated skips a zero id.
         */
        fun setIconResource(iconResourceId: Int): Builder {
            pendingArguments.putInt(ICON_KEY, iconResourceId)
            return this
        }

        fun setLeftBackgroundResource(leftBackgroundResourceId: Int): Builder {
            pendingArguments.putInt(LEFT_BACKGROUND_KEY, leftBackgroundResourceId)
            return this
        }

        fun setShouldShowCloseButton(shouldShowCloseButton: Boolean): Builder {
            pendingArguments.putBoolean(SHOULD_SHOW_CLOSE_BUTTON_KEY, shouldShowCloseButton)
            return this
        }

        fun setTitleText(titleText: String): Builder {
            pendingArguments.putString(TITLE_TEXT_KEY, titleText)
            return this
        }
    }

    /**
     * Reads a resource id stored under bundleKey, where a missing key gives 0. Returns null when
     * the fragment has no activity. An unknown id makes getDrawable throw
     * Resources.NotFoundException, which both callers catch and ignore.
     */
    @VisibleForTesting
    public fun getDrawableByBundleKey(bundleKey: String): Drawable? {
        return arguments!!.getInt(bundleKey).run {
            val activity = activity ?: return null
            val resources = activity.resources ?: return null
            resources.getDrawable(this)
        }
    }

    public val iconView: ImageView
        get () = binding!!.phoenixFloatingNotificationIcon

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Keeps the fragment instance across configuration changes, so the listeners held in its
        // fields survive them.
        retainInstance = true
        if (context != null) {
            // A theme id of 0 means none is configured, so the default DayNight style is applied;
            // with force = false, attributes already in the theme are not overwritten.
            if (ThemeManager.getThemeResId() == 0) {
                context!!.theme.applyStyle(R.style.Theme_Phoenix_DayNight_Default, false)
            } else {
                context!!.theme.applyStyle(ThemeManager.getThemeResId(), false)
            }
        }
        binding = PhoenixFloatingNotificationDialogFragmentBinding.inflate(
            inflater,
            container,
            false
        )
        return binding!!.run {
            root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        if (allowInteractionWithBackground) {
            // Zero dim plus FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows
            // behind it; reassigning attributes applies the dim change.
            dialog!!.window!!.run {
                val attributes = attributes.apply {
                    dimAmount = 0.0f
                }
                setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
                this.attributes = attributes
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (allowAutoDismiss) {
            // Uses the state-loss variant because onStop can run after the host has saved its
            // state.
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog!!.window?.setGravity(Gravity.BOTTOM)
        dialog!!.window?.setBackgroundDrawable(context?.getDrawable(R.drawable.phoenix_floating_notification_dialog_background))
        val titleText = arguments?.getString(TITLE_TEXT_KEY)
        val contentText = arguments?.getString(CONTENT_TEXT_KEY)
        val leftBackgroundResourceId = arguments?.getInt(LEFT_BACKGROUND_KEY) //get resource from here
        val buttonText1 = arguments?.getString(BUTTON_TEXT_KEY_1)
        val buttonText2 = arguments?.getString(BUTTON_TEXT_KEY_2)
        // getBoolean yields false when the key is absent; the `!!` throws only when the fragment
        // has no arguments.
        val shouldShowCloseButton = arguments?.getBoolean(SHOULD_SHOW_CLOSE_BUTTON_KEY)!!
        val iconResourceId = arguments?.getInt(ICON_KEY)
        val window = dialog!!.window
        val windowAttributes = window?.attributes
        if (windowAttributes != null) {
            windowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT
            // With Gravity.BOTTOM, y is measured upward from the bottom edge.
            var bottomOffsetRatio = arguments?.getInt(BOTTOM_OFFSET_RATIO_KEY, -1) ?: -1
            if (bottomOffsetRatio == -1) {
                // Takes the integer data of the theme attribute as the percentage.
                bottomOffsetRatio = context!!.resolveAttr(R.attr.phoenixFloatingNotificationBottomOffsetRatio).data
            }
            windowAttributes.y = (bottomOffsetRatio.toFloat()/ 100 * Resources.getSystem().displayMetrics.heightPixels).roundToInt()
            dialog!!.window?.attributes = windowAttributes
        }

        // An empty title or content hides its view, so no blank row takes space.
        if (TextUtils.isEmpty(arguments?.getString(TITLE_TEXT_KEY))) {
            binding!!.phoenixFloatingNotificationTitle.visibility = View.GONE
        }

        if (TextUtils.isEmpty(arguments?.getString(CONTENT_TEXT_KEY))) {
            binding!!.phoenixFloatingNotificationContent.visibility = View.GONE
        }

        binding!!.phoenixFloatingNotificationTitle.text = titleText
        binding!!.phoenixFloatingNotificationContent.text = contentText

        // getInt returns 0 for an absent key, so 0 is treated as unset.
        leftBackgroundResourceId?.let {
            if (it != 0) {
                try {
                    binding!!.phoenixFloatingNotificationLeft.setBackground(getDrawableByBundleKey(LEFT_BACKGROUND_KEY))
                } catch (ignored: Resources.NotFoundException) {
                }
            }
        }

        // A non-empty URL wins over the icon resource; the resource is used only without one.
        if (!TextUtils.isEmpty(arguments?.getString(ICON_IMAGE_URL_KEY, "")))
        {
            val iconUrl = arguments?.getString(ICON_IMAGE_URL_KEY)
            iconUrl?.let { ImageLoader.loadImageIntoView(
                    AccountNetworkAPI.getInstance(context).okHttpClient,
                    context,
                    iconUrl,
                    binding!!.phoenixFloatingNotificationIcon)
            }
        } else {
            iconResourceId?.let {
                if (it != 0) {
                    try {
                        iconView.setImageDrawable(getDrawableByBundleKey(ICON_KEY))
                    } catch (ignored: Resources.NotFoundException) {
                    }
                }
            }
        }

        // The button row is hidden only when both texts are empty; if just one is set, both
        // buttons still receive their text and listener.
        if (buttonText1.isNullOrEmpty() && buttonText2.isNullOrEmpty()) {
            binding!!.phoenixFloatingNotificationButtonLinearLayout.visibility = View.GONE
        } else {
            val button1 = binding!!.phoenixFloatingNotificationButton1
            val button2 = binding!!.phoenixFloatingNotificationButton2

            button1?.text = buttonText1
            button2?.text = buttonText2
            button1?.setOnClickListener(onClickListener1)
            button2?.setOnClickListener(onClickListener2)
        }

        // The close button simply dismisses the dialog; button taps do not dismiss it.
        if (shouldShowCloseButton) {
            binding!!.phoenixFloatingNotificationCloseButton.setOnClickListener {
                dismiss()
            }
        } else {
            binding!!.phoenixFloatingNotificationCloseButton.visibility = View.GONE
        }
    }
}

/**
 * Argument keys shared by the Builder setters and onViewCreated; a setter and its reader must use
 * the same constant.
 */
private const val ALLOW_DISMISS_KEY = "ShouldAllowAutoDismiss"
private const val ALLOW_INTERACTION_KEY = "ShouldAllowInteractionWithBackground"
private const val BOTTOM_OFFSET_RATIO_KEY = "BottomOffsetRatio"
private const val BUTTON_TEXT_KEY_1 = "ButtonTextKey1"
private const val BUTTON_TEXT_KEY_2 = "ButtonTextKey2"
private const val CONTENT_TEXT_KEY = "ContentKey"
private const val ICON_IMAGE_URL_KEY = "IconUrlKey"
private const val ICON_KEY = "IconKey"
private const val LEFT_BACKGROUND_KEY = "LeftBackgroundKey"
private const val SHOULD_SHOW_CLOSE_BUTTON_KEY = "ShouldShowCLoseButton"
private const val TITLE_TEXT_KEY = "TitleKey"
