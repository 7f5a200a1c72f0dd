/*
 * Bridges the web page's security-key XHR calls to FidoCredentialProvider. The request's "data"
 * query parameter goes to the provider's authenticate or register method, chosen by URL path, and
 * the provider's response is returned to the web view. Results from the launched activity come
 * back through handleActivityResult to the same provider instance.
 */
package com.quatador.mobile.platform.phoenix.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceResponse

open class FidoCredentialXHRRequestHandler : XHRRequestBaseHandler() {

    companion object {
        // Requests
        const val XHR_REQUEST_PATH_FIDO_REGISTER = "/phoenix/v1/createSecurityKey"
        const val XHR_REQUEST_PATH_FIDO_AUTH = "/phoenix/v1/getSecurityKey"

        // Request codes
        const val FIDO_REQUEST_AUTH = 3437
        const val FIDO_REQUEST_REGISTER = 3438
    }

    /**
     * Requests and activity results must reach this same instance, so replacing it affects both
     * paths.
     */
    open var fidoApiProvider: FidoCredentialProvider = FidoCredentialProvider()

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: BaseWebViewActivity) {
        // Only a cancelled registration is logged; a cancelled authentication is not.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == FIDO_REQUEST_REGISTER) {
            // Send cancellation log for the security key registration flow
            AnalyticsTracker.getInstance().logEvent("phnx_fido_register_cancelled", null)
        }
        // Every result, including cancellations, is passed on, and requestCode lets the provider
        // tell the two flows apart.
        fidoApiProvider.extractResponseFromFido(data, requestCode)
    }

    override fun handleXHRRequestAndReturnResponse(activity: BaseWebViewActivity, url: String?): WebResourceResponse {
        val uri = Uri.parse(url)
        val buff = uri.getQueryParameter("data")
        when {
            // A request is sent only when this returns true; otherwise nothing is sent and the
            // current provider response is returned.
            fidoApiProvider.isFirstLaunchAndSet() -> {
                when {
                    // Matching is by substring of the path, which must be non-null or a
                    // NullPointerException is thrown.
                    uri.path!!.contains(XHR_REQUEST_PATH_FIDO_AUTH) -> {
                        fidoApiProvider.sendAuthenticateRequestToFido(activity, buff)
                    }
                    uri.path!!.contains(XHR_REQUEST_PATH_FIDO_REGISTER) -> {
                        fidoApiProvider.sendRegisterRequestToFido(activity, buff)
                    }
                }
            }
        }
        // Returned whether or not a request was sent above.
        return fidoApiProvider.getFidoResponse()
    }
}
