/*
 * Shows a per-message options dialog whose entries (delete, report abuse, mute user) are picked by
 * string flags in the arguments, and forwards the chosen action to the target fragment.
 * newInstance packs the flags, message and list position into the arguments, onCreate copies them
 * into fields, and onActivityCreated calls setup to fill the inflated view. Tapping report abuse
 * appends "abuseOptions" to optionsType and swaps the list to abuse reasons, whose click listener
 * getAbuseOptions installs. Delete and the last abuse reason close this dialog and open
 * CustomConfirmationDialogFragment with the same target fragment, while the action handlers
 * dereference message with !!.
 */
package com.yahoo.canvass.stream.ui.view.fragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.ui.view.adapter.OptionsAdapter
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.listener.OptionsMenuItemClickListener
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.MessageUtils
import com.yahoo.canvass.stream.utils.ThemeUtils
import com.yahoo.canvass.stream.utils.UserAuthUtils

/**
 * Both the option list and the abuse-reason list live in one ListView, and both switch behaviour
 * by replacing that view's adapter and click listener.
 */
class OptionsDialogFragment : DialogFragment() {

    private lateinit var optionsAdapter: OptionsAdapter
    /**
     * The flags list is changed at runtime: displayOptionsForAbuseReasons appends "abuseOptions",
     * and launchCustomConfirmationDialog passes this same list on.
     */
    private lateinit var optionsType: ArrayList<String>
    private var message: Message? = null
    /**
     * Stays 0 when no arguments are present, and is sent with every analytics event as the
     * message's position.
     */
    private var messagePosition = 0

    companion object {

        /**
         * Sent with setTargetFragment when the confirmation dialog is launched.
         */
        private const val CONFIRMATION_DIALOG_REQUEST_CODE = 1009
        private const val REPLY_ID = "Reply Id (Debug)"
        private const val MESSAGE_ID = "Message Id (Debug)"

        /**
         * Sets the no-title style before the arguments are attached, and the keys "optionsType",
         * "message" and "position" must match the ones onCreate reads back.
         */
        fun newInstance(optionsType: ArrayList<String>, message: Message?, position: Int): OptionsDialogFragment {
            val optionsDialogFragment = OptionsDialogFragment()
            optionsDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
            val args = Bundle()
            args.putStringArrayList("optionsType", optionsType)
            args.putParcelable("message", message)
            args.putInt("position", position)
            optionsDialogFragment.arguments = args
            return optionsDialogFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.canvass_fragment_options_dialog, container, false)

        // The transparent background lets the layout draw its own backdrop, and requestFeature
        // only works before the dialog's content view is set, which DialogFragment does after
        // onCreateView returns.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        return v
    }

    /**
     * setup calls requireView(), so it must run after onCreateView has returned a view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setup()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // A missing list becomes an empty one, so getOptions then yields no entries and the
            // list stays blank.
            optionsType = getStringArrayList("optionsType") ?: ArrayList<String>()
            // May be null, but getUsername, getScoreAlgo and every action handler dereference it
            // with !!.
            message = getParcelable("message")
            messagePosition = getInt("position")
        }
    }

    private fun setup() {
        val content = message?.details?.content
        // A null, empty or whitespace-only content hides the whole header instead of showing a
        // quoted message.
        if (content.isNullOrBlank()) {
            requireView().findViewById<LinearLayout>(R.id.options_header_container).visibility = View.GONE
        } else {
            val text = getString(R.string.canvass_options_dialog_message_template, getUsername(), message?.details?.content)
            val spannableStringBuilder = SpannableStringBuilder(text)
            // The bold span runs from index 0 up to the username length, so it covers the name
            // only if the template places the username first, e.g. a username "sam" bolds
            // characters 0 to 2.
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, getUsername().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.options_header_text_view).text = spannableStringBuilder
        }
        val options = getOptions()
        // Kept in a field because the click listener reads items from whichever adapter is current
        // at tap time.
        optionsAdapter = OptionsAdapter(requireActivity(), options)
        requireView().findViewById<ListView>(R.id.options_list_view).adapter = optionsAdapter
        requireView().findViewById<ListView>(R.id.options_list_view).onItemClickListener = object : AdapterView.OnItemClickListener {

            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val optionText: String = optionsAdapter.getItem(position).text
                // Sign-in is checked before the option text is matched, so a signed-out user never
                // reaches delete, mute or abuse and at most gets a sign-in prompt.
                if (!UserAuthUtils.isUserSignedIn) {
                    takeActionIfUserIsNotSignedIn()
                    return
                }
                when {
                    // Report abuse and delete are matched by exact text, but the mute entry is
                    // labelled with the username appended, so it is matched with contains instead.
                    TextUtils.equals(optionText, getString(R.string.canvass_report_abuse)) -> {
                        displayOptionsForAbuseReasons()
                    }
                    (optionText.isNotBlank() && optionText.contains(getString(R.string.canvass_mute))) -> {
                        takeActionForMute()
                        return
                    }
                    TextUtils.equals(optionText, getString(R.string.canvass_delete)) -> {
                        takeActionForDelete()
                    }
                }
            }
        }
    }

    private fun setupEventListenersForAbuseReasons() {
        // Replaces the listener set in setup, and it is installed by getAbuseOptions, so every
        // call to getAbuseOptions reinstalls it.
        requireView().findViewById<ListView>(R.id.options_list_view).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The last reason opens a confirmation instead of reporting directly, e.g. with
                // five reasons, positions 0 to 3 report and position 4 asks for confirmation. Each
                // getAbuseOptions call here rebuilds the list.
                if (getAbuseOptions().size > 0 && position != getAbuseOptions().size - 1) {
                    // If the target fragment does not implement the listener, a reason tap does
                    // nothing and the dialog stays open.
                    when (targetFragment) {
                        is OptionsMenuItemClickListener -> {
                            val reason: String = getAbuseOptions()[position].text
                            // Analytics is skipped when no screen name is set, but the report
                            // callback below still runs.
                            CanvassParamsProvider.MutableParams.screenName?.let {
                                val scoreAlgo = getScoreAlgo()
                                // The user profile screen uses its own parameter builder and event
                                // name, while comments, replies and every other screen log the
                                // stream event.
                                when (it) {
                                    ScreenName.COMMENTS, ScreenName.REPLIES -> {
                                        val params = Analytics.populateCommonParams(Analytics.Itc.STAYING,
                                            scoreAlgo, "cmmt_abuse", reason)
                                        val values = Analytics.populateStreamActionInfo(message!!, params, messagePosition)
                                        // The reason is added on top of the populated values, so
                                        // it is sent both as a common parameter and as
                                        // "abuse_reason".
                                        values["abuse_reason"] = reason
                                        Analytics.logEvent("canvass_stream_report_abuse_reason_tap", true, Config.EventTrigger.TAP, values)
                                    }
                                    ScreenName.USER_PROFILE -> {
                                        val params = Analytics.populateCommonParamsForUserProfile(scoreAlgo, Analytics.Itc.STAYING, "cmmt_abuse", reason)
                                        val values = Analytics.populateStreamActionInfo(message!!, params, messagePosition)
                                        values["abuse_reason"] = reason
                                        Analytics.logEvent("canvass_user_history_report_abuse_reason_tap", true, Config.EventTrigger.TAP, values)
                                    }
                                    else -> {
                                        val params = Analytics.populateCommonParams(Analytics.Itc.STAYING,
                                            scoreAlgo, "cmmt_abuse", reason)
                                        val values = Analytics.populateStreamActionInfo(message!!, params, messagePosition)
                                        values["abuse_reason"] = reason
                                        Analytics.logEvent("canvass_stream_report_abuse_reason_tap", true, Config.EventTrigger.TAP, values)
                                    }
                                }
                            }
                            (targetFragment as OptionsMenuItemClickListener).onReportAbuseClicked(message!!, reason)
                            // Dismissed only after the target fragment has received the report.
                            dialog?.dismiss()
                        }
                    }
                } else if (position == getAbuseOptions().size - 1) {
                    dialog?.dismiss()
                    // The confirmation text also serves as the fragment transaction tag.
                    launchCustomConfirmationDialog(getString(R.string.canvass_abuse_confirmation))
                }
            }
        }
    }

    /**
     * Logs the report-abuse tap, then turns the list into abuse reasons. Because of that flag,
     * later calls to getAbuseOptions return the reasons.
     */
    private fun displayOptionsForAbuseReasons() {
        CanvassParamsProvider.MutableParams.screenName?.let {
            val scoreAlgo = getScoreAlgo()
            when (it) {
                ScreenName.COMMENTS, ScreenName.REPLIES -> {
                    val params = Analytics.populateCommonParams(Analytics.Itc.STAYING,
                        scoreAlgo, "cmmt_abuse", "abuse")
                    val values = Analytics.populateStreamActionInfo(message!!, params, messagePosition)
                    Analytics.logEvent("canvass_stream_report_abuse_tap", true, Config.EventTrigger.TAP, values)
                }
                ScreenName.USER_PROFILE -> {
                    val params = Analytics.populateCommonParamsForUserProfile(scoreAlgo, Analytics.Itc.STAYING, "cmmt_abuse", "abuse")
                    val values = Analytics.populateStreamActionInfo(message!!, params, messagePosition)
                    Analytics.logEvent("canvass_user_history_report_abuse_tap", true, Config.EventTrigger.TAP, values)
                }
                else -> {
                    val params = Analytics.populateCommonParams(Analytics.Itc.STAYING,
                        scoreAlgo, "cmmt_abuse", "abuse")
                    val values = Analytics.populateStreamActionInfo(message!!, params, messagePosition)
                    Analytics.logEvent("canvass_stream_report_abuse_tap", true, Config.EventTrigger.TAP, values)
                }
            }
        }

        // Must come before getAbuseOptions, which returns an empty list and installs no listener
        // until this flag is present. Tapping again appends a duplicate, which the contains check
        // ignores.
        optionsType.add("abuseOptions")
        optionsAdapter = OptionsAdapter(requireActivity(), getAbuseOptions())
        requireView().findViewById<ListView>(R.id.options_list_view).adapter = optionsAdapter
    }

    /**
     * Builds the five reasons without icons, and as a side effect installs the reason click
     * listener. It returns an empty list when the "abuseOptions" flag is absent.
     */
    private fun getAbuseOptions(): ArrayList<Option> {
        val options = ArrayList<Option>()
        if (optionsType.contains("abuseOptions")) {
            options.add(Option(getString(R.string.canvass_inappropriate)))
            options.add(Option(getString(R.string.canvass_doesnt_belong)))
            options.add(Option(getString(R.string.canvass_spam)))
            options.add(Option(getString(R.string.canvass_copyright)))
            options.add(Option(getString(R.string.canvass_something_else)))
            setupEventListenersForAbuseReasons()
        }
        return options
    }

    /**
     * Entries follow a fixed order (delete, report abuse, mute) whatever order the flags were
     * given in, and each entry is added only if its flag is present.
     */
    private fun getOptions(): ArrayList<Option> {
        val options = ArrayList<Option>()
        // Icons are tinted white in night mode and black otherwise, so they contrast with the
        // dialog background.
        val iconColor = if (ThemeUtils.isNightMode(requireActivity())) {
            ContextCompat.getColor(requireActivity(), android.R.color.white)
        } else {
            ContextCompat.getColor(requireActivity(), android.R.color.black)
        }

        if (optionsType.contains("delete")) {
            val deleteIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.canvass_ic_delete)
            // SRC_IN keeps the icon's shape and alpha but replaces its colour with iconColor.
            deleteIcon?.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            options.add(Option(getString(R.string.canvass_delete), deleteIcon))
        }
        if (optionsType.contains("abuse")) {
            val abuseIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.canvass_ic_flag)
            abuseIcon?.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            options.add(Option(getString(R.string.canvass_report_abuse), abuseIcon))
        }
        if (optionsType.contains("muteUser")) {
            val cancelIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.canvass_ic_cancel)
            cancelIcon?.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            // The username is appended to the label, which is why the click handler matches mute
            // with contains.
            val text = getString(R.string.canvass_mute) + " " + getUsername()
            options.add(Option(text, cancelIcon))
        }
        return options
    }

    /**
     * Logs the delete tap per screen, then closes this dialog and hands the decision to a
     * confirmation dialog instead of deleting here.
     */
    private fun takeActionForDelete() {

        CanvassParamsProvider.MutableParams.screenName?.let {
            val scoreAlgo = getScoreAlgo()
            when (it) {
                ScreenName.COMMENTS, ScreenName.REPLIES -> {
                    val params = Analytics.populateCommonParams(Analytics.Itc.STAYING,
                        scoreAlgo, "cmmt_delete", "delete")
                    val values = Analytics.populateStreamActionInfo(message!!, params, messagePosition)
                    Analytics.logEvent("canvass_stream_delete_tap", true, Config.EventTrigger.TAP, values)
                }
                ScreenName.USER_PROFILE -> {
                    val params = Analytics.populateCommonParamsForUserProfile(scoreAlgo, Analytics.Itc.STAYING, "cmmt_delete", "delete")
                    val values = Analytics.populateStreamActionInfo(message!!, params, messagePosition)
                    Analytics.logEvent("canvass_user_history_delete_tap", true, Config.EventTrigger.TAP, values)
                }
                else -> {
                    val params = Analytics.populateCommonParams(Analytics.Itc.STAYING,
                        scoreAlgo, "cmmt_delete", "delete")
                    val values = Analytics.populateStreamActionInfo(message!!, params, messagePosition)
                    Analytics.logEvent("canvass_stream_delete_tap", true, Config.EventTrigger.TAP, values)
                }
            }
        }

        dialog?.dismiss()
        launchCustomConfirmationDialog(getString(R.string.canvass_delete_confirmation))
    }

    /**
     * Always logs the stream mute event whatever the screen, then calls the target fragment
     * directly with no confirmation step.
     */
    private fun takeActionForMute() {
        val scoreAlgo = getScoreAlgo()
        val params = Analytics.populateCommonParams(Analytics.Itc.STAYING,
            scoreAlgo, "cmmt_mute", "mute")
        val values = Analytics.populateStreamActionInfo(message!!, params, messagePosition)
        Analytics.logEvent("canvass_stream_mute_tap", true, Config.EventTrigger.TAP, values)

        when (targetFragment) {
            is OptionsMenuItemClickListener -> (targetFragment as OptionsMenuItemClickListener).onMuteUserClicked(message!!)
        }
        dialog?.dismiss()
    }

    /**
     * Only the UNVERIFIED status asks the target fragment for sign-in. Any other signed-out status
     * leaves the tap ignored and the dialog open.
     */
    private fun takeActionIfUserIsNotSignedIn() {
        when (UserAuthUtils.authStatus) {
            UserAuthUtils.AuthStatus.UNVERIFIED -> {
                when (targetFragment) {
                    is OptionsMenuItemClickListener -> (targetFragment as OptionsMenuItemClickListener).onUserSignInRequired()
                }
            }
            else -> {}
        }
    }

    /**
     * A blank name from the message is replaced by a generic user string, so the header and mute
     * label never show an empty name.
     */
    private fun getUsername(): String {
        val username = MessageUtils.getUserNameFromMessage(message!!)
        return if (username.isBlank()) {
            getString(R.string.canvass_user)
        } else {
            username
        }
    }

    private fun getScoreAlgo(): String {
        // A null score algorithm becomes an empty string before it is passed to analytics.
        return MessageUtils.getScoreAlgo(message!!).orEmpty()
    }

    private fun launchCustomConfirmationDialog(value: String) {
        CustomConfirmationDialogFragment.newInstance(optionsType, message).apply {
            // Passes on this dialog's own target rather than this dialog itself, so the
            // confirmation reports to the same fragment that opened the options.
            setTargetFragment(this@OptionsDialogFragment.targetFragment, CONFIRMATION_DIALOG_REQUEST_CODE)
            show(this@OptionsDialogFragment.requireActivity().supportFragmentManager, value)
        }
    }

    /**
     * The icon defaults to null, which is the case for all abuse-reason entries.
     */
    data class Option(val text: String, val icon: Drawable? = null)
}
