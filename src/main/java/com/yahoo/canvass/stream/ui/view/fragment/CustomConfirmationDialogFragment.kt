/*
 * A dialog fragment asks the user either to confirm deleting a message or to type a reason for
 * reporting it, choosing its layout from the option strings in its arguments. newInstance packs
 * the option list and the message into a Bundle, and onCreate reads them back. onActivityCreated
 * then calls setupDialog, which sets texts and visibility and wires the click handlers for each
 * option present. Results go to the target fragment through its listener interfaces. In the report
 * flow, text edits feed a PublishSubject that is debounced on the main thread to enable or disable
 * submit, and onDestroy disposes that subscription.
 */
package com.yahoo.canvass.stream.ui.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.ui.view.listener.OptionsMenuItemClickListener
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.Constants
import com.yahoo.canvass.stream.utils.KeyboardUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Dialog to show when user taps on delete button or report abuse
 */
class CustomConfirmationDialogFragment : DialogFragment() {
    private var message: Message? = null
    /**
     * Receives every afterTextChanged edit from the reason field, and the one subscription built
     * in setupEventListenersForAbuse reads from it.
     */
    private val textChangedSubject: PublishSubject<Editable> = PublishSubject.create()
    private var textChangedDisposable: Disposable? = null
    /**
     * Stays empty when arguments or the list are missing, so setupDialog then configures nothing
     * and the layout shows as inflated.
     */
    private var optionsType: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        args?.let {
            // A message absent from the arguments stays null, and then both confirm handlers skip
            // the target callback and only dismiss.
            optionsType = it.getStringArrayList(KEY_OPTION_TYPE) ?: emptyList()
            message = it.getParcelable(KEY_MESSAGE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.canvass_fragment_confirmation_dialog, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Setup runs once the view exists, since setupDialog finds every view through
        // requireView(), which throws when there is no view.
        setupDialog()
    }

    private fun disablePositiveActionButton() {
        val button = requireView().findViewById<Button>(R.id.positive_action)
        button.isEnabled = false
    }

    private fun enablePositiveActionButton() {
        val button = requireView().findViewById<Button>(R.id.positive_action)
        button.isEnabled = true
    }

    private fun setupDialog() {
        activity?.let {
            val resources = it.resources
            if (resources != null) {
                // The two checks are independent. If the list holds both "delete" and
                // "abuseOptions", the delete setup runs first and the abuse setup then overwrites
                // its texts and visibility and replaces its click listeners.
                if (optionsType.contains(KEY_DELETE)) {
                    requireView().findViewById<TextView>(R.id.confirmation_text).text = resources.getString(R.string.canvass_delete_confirmation)
                    enablePositiveActionButton()
                    requireView().findViewById<Button>(R.id.positive_action).text = resources.getString(R.string.canvass_delete)
                    requireView().findViewById<Button>(R.id.negative_action).text = resources.getString(R.string.canvass_cancel)
                    requireView().findViewById<Button>(R.id.negative_action).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id
                            .confirmation_title).visibility = View.GONE
                    requireView().findViewById<EditText>(R.id.confirmation_input_text).visibility = View.GONE
                    setupEventListenersForDelete()
                }

                if (optionsType.contains(KEY_ABUSE_OPTIONS)) {
                    requireView().findViewById<TextView>(R.id.confirmation_title).text = resources
                            .getString(R.string.canvass_reason_for_flagging)
                    requireView().findViewById<TextView>(R.id.confirmation_title).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.confirmation_text).visibility = View.GONE
                    // Submit starts disabled and is turned on only by the debounced text
                    // subscription once the reason holds non-blank text.
                    disablePositiveActionButton()
                    requireView().findViewById<Button>(R.id.positive_action).text = resources.getString(R.string.canvass_submit)
                    requireView().findViewById<Button>(R.id.negative_action).text = resources.getString(R.string.canvass_cancel)
                    requireView().findViewById<Button>(R.id.negative_action).visibility = View.VISIBLE
                    requireView().findViewById<EditText>(R.id.confirmation_input_text).visibility = View.VISIBLE
                    setupEventListenersForAbuse()
                }
            }
        }
    }

    private fun setupEventListenersForAbuse() {
        requireView().findViewById<Button>(R.id.positive_action).setOnClickListener {
            val fragment = targetFragment
            // Analytics needs a target fragment implementing ActionIconsClickedListener and a
            // non-null message, and the report callback also needs OptionsMenuItemClickListener.
            // Hiding the keyboard and dismissing happen either way.
            if (fragment is ActionIconsClickedListener && message != null) {
                val text = requireView().findViewById<EditText>(R.id.confirmation_input_text).text.toString()

                val hashMap = HashMap<String?, Any?>()
                hashMap["context"] = CanvassParamsProvider.canvassParams?.contextId
                hashMap["tags"] = CanvassParamsProvider.tags
                // The msg_id key is added only for a non-blank id, so the event carries no empty
                // id.
                if (!message!!.messageId.isNullOrBlank()) {
                    hashMap["msg_id"] = message!!.messageId
                }
                hashMap["abuse_reason"] = text
                Analytics.logEvent("canvass_stream_report_abuse_reason_tap", true, Config.EventTrigger.TAP, hashMap)

                if (fragment is OptionsMenuItemClickListener) {
                    fragment.onReportAbuseClicked(message!!, text)
                }
            }
            KeyboardUtils.hideKeyboard(it)
            dialog?.dismiss()
        }

        requireView().findViewById<Button>(R.id.negative_action).setOnClickListener {
            dialog?.dismiss()
        }

        requireView().findViewById<EditText>(R.id.confirmation_input_text)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable) {
                        textChangedSubject.onNext(editable)
                    }

                    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                        // Empty
                    }

                    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                        // Empty
                    }

                })

        // Each edit restarts the debounce timer, and the button updates only after typing pauses
        // for TEXT_INPUT_EVENTS_SUBSCRIPTION_DELAY_IN_MS. For example, typing "a" then "ab"
        // quickly gives one update, for "ab". The trim drops every char at or below the space
        // char, so "   " counts as empty and keeps submit disabled.
        textChangedDisposable = textChangedSubject.observeOn(AndroidSchedulers.mainThread())
                .debounce(Constants.TEXT_INPUT_EVENTS_SUBSCRIPTION_DELAY_IN_MS.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe { editable ->
                    if (editable.toString().trim { it <= ' ' }.isEmpty()) {
                        disablePositiveActionButton()
                    } else {
                        enablePositiveActionButton()
                    }
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the debounced text subscription. It is null when the abuse setup never ran.
        textChangedDisposable?.dispose()
    }

    private fun setupEventListenersForDelete() {
        requireView().findViewById<Button>(R.id.positive_action).setOnClickListener {

            val fragment = targetFragment
            // Copying the field into a local lets the null check smart-cast, so onDeleteClicked
            // receives a non-null Message.
            val msg = this@CustomConfirmationDialogFragment.message

            if (fragment is OptionsMenuItemClickListener && msg != null) {
                fragment.onDeleteClicked(msg)
            }
            dialog?.dismiss()
        }

        requireView().findViewById<Button>(R.id.negative_action).setOnClickListener {
            dialog?.dismiss()
        }
    }

    companion object {

        private const val KEY_MESSAGE = "message"
        private const val KEY_OPTION_TYPE = "optionsType"
        private const val KEY_DELETE = "delete"
        private const val KEY_ABUSE_OPTIONS = "abuseOptions"

        /**
         * Message may be null. The dialog still opens, but confirming then only dismisses it.
         */
        fun newInstance(optionsType: ArrayList<String>, message: Message?): CustomConfirmationDialogFragment {
            val fragment = CustomConfirmationDialogFragment()
            // STYLE_NO_TITLE with theme 0 removes the window title and keeps the default theme,
            // and the layout's own confirmation_title view carries the heading in the report flow.
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
            val args = Bundle()
            args.putStringArrayList(KEY_OPTION_TYPE, optionsType)
            args.putParcelable(KEY_MESSAGE, message)
            fragment.arguments = args
            return fragment
        }
    }
}
