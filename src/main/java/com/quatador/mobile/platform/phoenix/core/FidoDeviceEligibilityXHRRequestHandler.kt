/*
 * Answers the page's device-capability XHR by checking whether this device can use FIDO: it needs
 * Android N or later and available Google Play services. On an eligible device the provider's
 * eligibility request is sent, gated by isFirstLaunchAndSet, and the provider's response is
 * returned. Any other device gets an immediate negative eligibility response.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Intent
import android.os.Build
import android.webkit.WebResourceResponse

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

open class FidoDeviceEligibilityXHRRequestHandler : XHRRequestBaseHandler() {

    companion object {
        const val XHR_REQUEST_PATH_FIDO_BIOMETRIC = "/phoenix/v1/getDeviceCapability"
    }

    open var fidoApiProvider: FidoCredentialProvider = FidoCredentialProvider()

    /**
     * This handler starts no activity for a result, so there is nothing to handle.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: BaseWebViewActivity) {
        //no-ops
    }

    override fun handleXHRRequestAndReturnResponse(activity: BaseWebViewActivity, url: String?): WebResourceResponse {
        // check is android minimum eligibility criteria and also check SDK version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // check if Google Play Service API is available or not
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
                // The request is sent only when this returns true.
                if (fidoApiProvider.isFirstLaunchAndSet()) {
                    fidoApiProvider.sendEligibilityRequestToFido(activity)
                }
                // Returned even when no request was sent.
                return fidoApiProvider.getFidoResponse()
            }
        }
        // Reached on Android older than N or when Play services report anything other than
        // SUCCESS.
        return fidoApiProvider.createEligibilityCheckXHRResponse(false)
    }
}
