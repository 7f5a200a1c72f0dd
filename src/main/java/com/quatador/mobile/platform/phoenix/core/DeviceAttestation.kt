/*
 * Starts device attestation for the app. When the network is available, it logs the start event
 * and runs AttestDeviceTask with a Base64 device id, cached for the life of the process. With no
 * network it reports a fixed error code to the optional callback. In debuggable builds, a boolean
 * resource can turn on a precondition check for the attestation API key first.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.Context
import android.util.Base64
import com.quatador.mobile.network.core.Network
import com.quatador.mobile.platform.phoenix.attestation.R

object DeviceAttestation {
    private var deviceID: String? = null

    @JvmStatic
    fun getDeviceIdInBase64(context: Context): String {
        // Computed on the first call only. Later calls return the cached value whatever context is
        // passed. NO_WRAP keeps the output on a single line.
        if (deviceID == null) {
            deviceID = Base64.encodeToString(
                PhoenixUtils.DeviceInfo.getDeviceId(context.applicationContext).toByteArray(),
                Base64.NO_WRAP
            )
        }
        return deviceID!!
    }

    @JvmStatic
    operator fun invoke(context: Context, deviceAttestationResponse: DeviceAttestationResponse?) {
        if (PhoenixUtils.AppInstallInfo.isDebuggable(context)) {
            val shouldThrow = context.resources.getBoolean(R.bool.use_phoenix_integration_exception)
            if (shouldThrow) {
                PhoenixPreconditions.assertAttestationAPIKeyIncluded(context)
            }
        }
        if (!Network.isNetworkAvailable(context)) {
            // With a null callback, the offline case reports nothing.
            deviceAttestationResponse?.onError(-971)
        } else {
            AnalyticsTracker.getInstance().logEvent("phnx_init_app_attestion_call_with_bucket", null)
            AttestDeviceTask(
                deviceAttestationResponse,
                getDeviceIdInBase64(context)
            ).execute(context)
        }
    }
}
