package com.quatador.mobile.platform.phoenix.core

import android.content.Intent
import android.content.IntentSender
import android.text.TextUtils
import android.webkit.WebResourceResponse

import java.util.HashMap

/**
 * This handler is responsible for handling phone number picker xhr request in Phone reg flow.
 * The phone number returned from the picker will be used to auto fill this field in the web form.
 * @param phoneNumberHint A possible phone number hint from the client.
 */
open class PhoneRegXHRRequestHandler(phoneNumberHint: String?) : XHRRequestBaseHandler() {
    /**
     * Empty means no number yet. A non-empty hint makes the first request skip the picker.
     */
    var phoneNumber: String = ""
    /**
     * The picker is launched at most once per handler, even when it fails or returns nothing.
     */
    private var pickerLaunched: Boolean = false
    /**
     * Set only when the picker is launched. handleActivityResult before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var phoneNumberProvider: HintPicker

    companion object {
        const val XHR_REQUEST_PATH_PHONE_REG = "/phoenix/v1/getphonenumber"
        const val XHR_RESPONSE_KEY_PHONE = "phone"
        const val REQUEST_CODE_PHONE_NUMBER: Int = 2777
        const val FLOW_PHONE_REG_WITH_PHONE_NUMBER_PICKER = "PhoneRegWithPhoneNumberPicker"
        const val FLOW_PHONE_REG_WITH_DEFAULT_NUMBER = "PhoneRegWithDefaultNumber"

        /**
         * Helper method getXHRJsonResponseWhenPhoneNumberSelected, which mocks phone value json object in
         * the response of getphonenumber XHR request.
         */
        @JvmStatic
        fun getXHRJsonResponseWhenPhoneNumberSelected(phoneNumber: String?): WebResourceResponse {
            // A null phoneNumber throws NullPointerException here.
            return XHRRequestBaseHandler.getXHRResponseFromJsonString(
                    XHRRequestBaseHandler.getJsonResponseString(XHR_RESPONSE_KEY_PHONE, phoneNumber!!))
        }
    }

    init {
        if (phoneNumberHint != null) {
            phoneNumber = phoneNumberHint
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: BaseWebViewActivity) {
        // Process the credential from the request code and get the phone number.
        phoneNumber = phoneNumberProvider.getCredentialId(requestCode, data)
        // An empty result counts as failure. Because pickerLaunched stays true, later requests
        // return the empty number instead of relaunching.
        if (!TextUtils.isEmpty(phoneNumber)) {
            AnalyticsTracker.getInstance().trackEvent("phnx_reg_phone_flow_picker_success", null)
        } else {
            AnalyticsTracker.getInstance().trackEvent("phnx_reg_phone_flow_picker_failure", null)
        }
        // Reloads with the extra headers. With pickerLaunched set, the next request answers from
        // phoneNumber.
        val url = activity.webView.url
        if (url != null && url.isNotEmpty()) {
            activity.webView.loadUrl(url, activity.getAdditionalHeaders())
        } else {
            // With no page to reload, the activity is closed unless it is already finishing.
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    override fun handleXHRRequestAndReturnResponse(activity: BaseWebViewActivity, url: String?): WebResourceResponse {
        val attributes: MutableMap<String, Any> = HashMap()
        if (TextUtils.isEmpty(phoneNumber) && !pickerLaunched) {
            // Set before launching, so a SendIntentException does not lead to a retry either.
            pickerLaunched = true
            try {
                phoneNumberProvider = HintPicker(activity)
                showPhoneNumberPicker()
                attributes["p_flow_type"] = FLOW_PHONE_REG_WITH_PHONE_NUMBER_PICKER
                AnalyticsTracker.getInstance().trackEvent("phnx_reg_phone_flow_start", attributes)
                return getXHRResponseWhenWaiting(XHR_RESPONSE_KEY_PHONE)
            } catch (ex: IntentSender.SendIntentException) {
                AnalyticsTracker.getInstance().trackEvent("phnx_reg_phone_flow_failure", null)
                // Later requests return an empty phone number, because pickerLaunched is already
                // true.
                return XHRRequestBaseHandler.getXHRResponseWhenFailed(XHR_RESPONSE_KEY_PHONE)
            }

        }
        // If picker has been launched and giving back value, it means it's the returning now. Use the phone number from the previous step.
        if (!pickerLaunched) {
            // Only the default-number path logs its start here. The picker path logs it before
            // waiting.
            attributes["p_flow_type"] = FLOW_PHONE_REG_WITH_DEFAULT_NUMBER
            AnalyticsTracker.getInstance().trackEvent("phnx_reg_phone_flow_start", attributes)
        }
        // Reached with a known number, or after the picker ran; the value may be empty.
        return getXHRJsonResponseWhenPhoneNumberSelected(phoneNumber)
    }

    /**
     * The exception propagates to handleXHRRequestAndReturnResponse, which turns it into a failure
     * response.
     */
    @Throws(IntentSender.SendIntentException::class)
    fun showPhoneNumberPicker() {
        phoneNumberProvider.startHintPicker()
    }
}
