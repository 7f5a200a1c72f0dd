/*
 * Receives the result of a FIDO2 sign-intent request and launches its pending intent on the
 * activity with request code 3437. The provider's extractResponseFromFido uses that code to parse
 * the returned data as an assertion.
 */
package com.quatador.mobile.platform.phoenix.core

import android.content.ActivityNotFoundException
import android.content.IntentSender

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.fido.fido2.Fido2PendingIntent
import com.google.android.gms.tasks.OnSuccessListener

internal class AuthenticateIntentListener(private val activity: AppCompatActivity) : OnSuccessListener<Any> {
    override fun onSuccess(value: Any?) {
        val result = value as Fido2PendingIntent
        // If no pending intent is present, nothing is launched and no response is stored. Launch
        // failures are only logged.
        if (result.hasPendingIntent()) {
            try {
                result.launchPendingIntent(activity, 3437)
            } catch (e: IntentSender.SendIntentException) {
                getAnalyticsTracker().logErrorEvent("phnx_fido_auth_launch_intent_error", e.message)
            } catch (e: ActivityNotFoundException) {
                getAnalyticsTracker().logErrorEvent("phnx_fido_auth_launch_intent_error", e.message)
            }
        }
    }
}
