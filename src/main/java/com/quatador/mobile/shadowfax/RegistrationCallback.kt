package com.quatador.mobile.shadowfax

import android.util.Log

/** Callback of a background re-registration: nobody waits on it, so the outcome is only logged. */
open class RegistrationCallback : IRequestCallback {
    override fun onSuccess() {
        Log.d("Shadowfax", "registration refreshed")
    }

    override fun onError(requestErrorCode: Int, errorMsg: String) {
        Log.w("Shadowfax", "registration refresh failed: $requestErrorCode $errorMsg")
    }
}
