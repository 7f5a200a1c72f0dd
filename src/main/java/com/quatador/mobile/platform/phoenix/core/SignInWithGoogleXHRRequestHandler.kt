package com.quatador.mobile.platform.phoenix.core

import android.content.Intent
import android.webkit.WebResourceResponse
import org.json.JSONObject

/**
 * Answers the sign-in page's "get Google account" XHR: the first request starts Google sign-in
 * (request code 4778) and is told to wait; once the result is back the page is reloaded and the
 * next request gets the Google token fields, or "failed".
 * @param launchOnRequest false when the handler is rebuilt after the activity was recreated, so
 * the sign-in already started is not started again.
 */
internal class SignInWithGoogleXHRRequestHandler(
    private val activity: AuthWebViewActivity,
    launchOnRequest: Boolean
) : XHRRequestBaseHandler(), GoogleAccountProvider.OnTokenReceivedListener {

    companion object {
        const val REQUEST_CODE_GOOGLE_SIGN_IN = 4778
        const val XHR_RESPONSE_KEY_STATUS = "status"
    }

    private var launched = !launchOnRequest
    private var result: AccountTokenResult? = null
    private var failed = false

    override fun handleXHRRequestAndReturnResponse(activity: BaseWebViewActivity, url: String?): WebResourceResponse {
        result?.let { token ->
            val json = JSONObject().put(XHR_RESPONSE_KEY_STATUS, "success")
            token.headers.forEach { (key, value) -> json.put(key, value ?: "") }
            token.payload.forEach { (key, value) -> json.put(key, value ?: "") }
            return getXHRResponseFromJsonString(json.toString())
        }
        if (failed) {
            return getXHRResponseWhenFailed(XHR_RESPONSE_KEY_STATUS)
        }
        if (!launched) {
            launched = true
            this.activity.isSiwgXhrTriggered = true
            activity.startActivityForResult(
                GoogleAccountProvider(this).getGoogleSignInIntent(activity), REQUEST_CODE_GOOGLE_SIGN_IN
            )
        }
        return getXHRResponseWhenWaiting(XHR_RESPONSE_KEY_STATUS)
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: BaseWebViewActivity) {
        GoogleAccountProvider(this).handleGoogleSignActivityResult(activity, data)
        this.activity.isSiwgXhrTriggered = false
        val url = activity.webView.url
        if (!url.isNullOrEmpty()) {
            activity.webView.loadUrl(url, activity.getAdditionalHeaders())
        }
    }

    override fun onTokenReceived(result: AccountTokenResult) {
        this.result = result
    }

    override fun onFailure(statusCode: Int, msg: String?) {
        failed = true
        AnalyticsTracker.getInstance().logErrorEvent("phnx_gpst_sign_in_google_failure", statusCode, msg)
    }
}
