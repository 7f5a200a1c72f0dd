/*
 * Wraps ARCore session creation failures in this SDK's own exception type and turns them into a
 * fatal error result that the caller can show.
 */
package com.mellabex.arsdk.exceptions

import com.google.ar.core.exceptions.UnavailableApkTooOldException
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableException
import com.google.ar.core.exceptions.UnavailableSdkTooOldException
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.ARFatalErrorResult
import com.mellabex.arsdk.api.ARSDKException

/**
 * An exception that occurs when ARSession fails to initialize.
 */
internal class ARSessionException(
  message: String
) : ARSDKException(message) {

  companion object {

    /**
     * Picks a message by the ARCore exception subtype, with an unknown-cause text for any other
     * subtype, and pairs it with the same string resource in every case; for example
     * UnavailableApkTooOldException gives "Message: Please update ARCore" followed by ARCore's own
     * message.
     */
    fun getARFatalError(unavailable: UnavailableException): ARFatalErrorResult {
      val errorMessage = when (unavailable) {
        is UnavailableArcoreNotInstalledException -> "Please install ARCore"
        is UnavailableApkTooOldException -> "Please update ARCore"
        is UnavailableSdkTooOldException -> "Please update this app"
        is UnavailableDeviceNotCompatibleException -> "This device does not support AR"
        else -> "Failed to create AR session (unknown)"
      }

      return ARFatalErrorResult(
        resId = R.string.oath__unfortunately_your_device_does_not_support_arcore,
        exception = ARSessionException("Init ARSession failed. Message: $errorMessage Error: ${unavailable.message}")
      )
    }
  }
}
