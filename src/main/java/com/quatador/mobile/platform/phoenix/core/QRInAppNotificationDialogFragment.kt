/*
 * Shows a notification as a bottom sheet whose title and subtitle come from the fragment
 * arguments, with actions to scan a QR code, reject the request, or close. onCreateView reads the
 * arguments and stores the reject path and guid. sendRequestToAuthorize later uses them on a
 * background thread to build an HTTPS URL on the configured host and post an empty JSON body for
 * the matching account. A successful response hops back to the UI thread, where
 * showRejectSignInDialog swaps this sheet for a floating notice that a delayed DismissDialogTask
 * closes.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton
import com.yahoo.mobile.client.share.util.UiThreadUtils
import org.json.JSONObject

class QRInAppNotificationDialogFragment : BottomSheetDialogFragment() {
    companion object {
        const val TAG = "QRInAppNotificationDialogFragment"
    }

    /**
     * Posted to a main-thread Handler and run after the delay; dismissAllowingStateLoss lets it
     * close the notice even if the activity state has already been saved.
     */
    class DismissDialogTask(dialogFragment: FloatingNotification) : Runnable {

        private val mDialogFragment: FloatingNotification = dialogFragment

        override fun run() {
            mDialogFragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Filled from the arguments in onCreateView; only the encoded path of this value is used when
     * the request URL is built.
     */
    var rejectSignInUrl: String = ""
    /**
     * Looked up in AuthManager before rejecting; if no PhoenixAccount has this guid, no request is
     * sent.
     */
    var guid: String = ""
    var accountNetworkRequest: AccountRequests = AccountRequests()

    /**
     * Closes this sheet first, then opens the QR scanner screen from the given activity.
     */
    private fun onClickScanQRCode(activity: Activity) {
        dismiss()
        val qrScanActivityIntent = IntentBuilder.QrActivityIntent().build(activity)
        activity.startActivity(qrScanActivityIntent)
    }

    private fun showRejectSignInDialog() {
        // This runs after a network round trip, when the fragment may already be detached;
        // resources would throw then, so it returns early.
        if (!isAdded) return
        val title = resources.getString(R.string.phoenix_qr_reject_sign_in_success_dialog_title)
        val message = resources.getString(R.string.phoenix_qr_reject_sign_in_success_dialog_content)
        val floatingDialog = CustomDialogHelper.generateFloatingNotificationDialog(
                title,
                message,
                R.drawable.phoenix_qr_reject_sign_in_success_dialog_icon,
                true,
                R.drawable.phoenix_qr_reject_sign_in_success_dialog_left_background,
                true, 6
        )

        // The floating notification dismisses itself after three seconds
        val dismissDialogTask = DismissDialogTask(floatingDialog)
        // The timer starts before the transaction commits, so the three seconds count from here,
        // not from when the notice becomes visible.
        Handler(Looper.getMainLooper()).postDelayed(dismissDialogTask, 3000)

        // One transaction removes this sheet and adds the notice, so both changes apply together;
        // with no activity, nothing changes.
        activity?.supportFragmentManager
                ?.beginTransaction()
                ?.remove(this)
                ?.add(floatingDialog, "")
                ?.commit()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // In landscape the sheet gets horizontal margins
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // The inflated content's parent is the sheet container, whose CoordinatorLayout
                // params take the margins.
                val dialog = view?.parent as View
                val params = dialog.layoutParams as CoordinatorLayout.LayoutParams
                params.setMargins(
                        resources.getDimensionPixelSize(R.dimen.phoenix_qr_notification_margin_horizontal_land),
                        0,
                        resources.getDimensionPixelSize(R.dimen.phoenix_qr_notification_margin_horizontal_land),
                        0
                )
                dialog.layoutParams = params
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val theme = ThemeManager.getThemeResId()
        // A theme id of 0 means none was set, so the Phoenix DayNight default is used; setStyle
        // must run before super.onCreateDialog to affect the dialog.
        setStyle(STYLE_NORMAL, if (theme == 0) R.style.Theme_Phoenix_DayNight_Default else theme)
        val dialog = super.onCreateDialog(savedInstanceState)
        // Opens the sheet fully instead of at its collapsed peek height.
        dialog.setOnShowListener(ExpandOnShowListener)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(com.quatador.mobile.platform.phoenix.accountkey.R.layout.phoenix_qr_notification_dialog_fragment, container, false)

        val buttonClose = view.findViewById<ImageView>(com.quatador.mobile.platform.phoenix.accountkey.R.id.qrNotificationButtonClose)!!
        val buttonScanQR = view.findViewById<TextView>(com.quatador.mobile.platform.phoenix.accountkey.R.id.qrNotificationButtonScanQRCode)!!
        val buttonRejectSignIn = view.findViewById<TextView>(com.quatador.mobile.platform.phoenix.accountkey.R.id.qrNotificationButtonRejectSignIn)!!

        // Each action logs its analytics event before acting.
        buttonScanQR.setOnClickListener {
            AnalyticsTracker.getInstance().logEvent("phnx_qr_comet_notification_action_scan_qr", null)
            onClickScanQRCode(activity!!)
        }

        buttonRejectSignIn.setOnClickListener { _ ->
            AnalyticsTracker.getInstance().logEvent("phnx_qr_comet_notification_action_reject_request", null)
            sendRequestToAuthorize(rejectSignInUrl)
        }

        buttonClose.setOnClickListener { _ -> dismiss() }

        val bundle = arguments

        view.findViewById<TextView>(com.quatador.mobile.platform.phoenix.accountkey.R.id.qrNotificationTitle)!!.text =
                bundle?.getString("com.yahoo.android.account.auth.alert.message")

        view.findViewById<TextView>(com.quatador.mobile.platform.phoenix.accountkey.R.id.qrNotificationTextContent)!!.text =
                bundle?.getString("com.yahoo.android.account.auth.alert.subtitle")

        // Arguments are read again on each view creation, so these values are restored when the
        // fragment is recreated.
        rejectSignInUrl = bundle?.getString("com.yahoo.android.account.auth.no").toString()
        guid = bundle?.getString("guid").toString()
        return view
    }

    /**
     * Only the encoded path of yesNoPath is kept and placed on config.host over https; its own
     * scheme, host and query are dropped. For example, a path of /x/no?y=1 yields /x/no on the
     * configured host, after which AuthUrlBuilder adds its base URL parts.
     */
    internal fun sendRequestToAuthorize(yesNoPath: String) {
        // Everything below runs on a pooled background thread, which is why the success path posts
        // back to the UI thread.
        ThreadPoolExecutorSingleton.getInstance().execute {
            val context = activity?.applicationContext!!
            val account = (AuthManager.getInstance(context) as AuthManager).getAccountByGuid(guid) as? PhoenixAccount
                    ?: return@execute
            val config = AuthConfig(context)
            val uriBuilder = Uri.Builder()
                    .scheme("https")
                    .authority(config.host)
            val uri = Uri.parse(yesNoPath)
            uriBuilder.appendEncodedPath(uri.encodedPath)
            val baseUri = AuthUrlBuilder(uriBuilder)
            baseUri.uriBuilder = baseUri.buildBaseUrl(context)
            val url = baseUri.uriBuilder
                    .build()
                    .toString()
            val jsonParams = JSONObject()

            // Sent as the matched account's user name.
            accountNetworkRequest.postJson(
                    context,
                    account.userName!!,
                    url,
                    jsonParams,
                    object : AccountRequests.ResponseCallback {
                        // Only a success shows the rejected notice, posted back to the UI thread
                        // because it changes fragments. A failure leaves this sheet up, so the
                        // request can be rejected again or the sheet closed.
                        override fun onFailure(errorCode: Int, httpConnectionException: HttpConnectionException?) {
                        }

                        override fun onSuccess(response: String?) {
                            UiThreadUtils.runOnUiThread { showRejectSignInDialog() }
                        }
                    })
        }
    }
}
