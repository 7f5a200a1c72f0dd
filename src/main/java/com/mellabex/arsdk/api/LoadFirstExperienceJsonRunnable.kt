/*
 * Tells the held listener that the experience cannot be used on this Android version, reporting an
 * AndroidVersionNotSupportedError and then a prefetch-availability result of false.
 */
package com.mellabex.arsdk.api

import android.os.Build

/**
 * Calls the [RYOTARExperienceProviderListener.arExperienceDidReturnError]
 * and [RYOTARExperienceProviderListener.arExperienceIsAvailableForPrefetchCheckComplete]
 * method on the main thread when the experience is not available for prefetching.
 */
internal class LoadFirstExperienceJsonRunnable(
  private val listenerHolder: ARExperienceProvider.MainThreadHolder,
  private val provider: ARExperienceProvider,
  private val experienceKey: String,
  private val userInfo: Any?)
  : Runnable {
  override fun run() {
    // Both calls go to the same listener in this order, error first; the error carries
    // Build.VERSION_CODES.N and the device's own SDK_INT, for example 23 on an API 23 device.
    listenerHolder.value?.let {
      (it as RYOTARExperienceProviderListener)
        .arExperienceDidReturnError(
          provider,
          experienceKey,
          ExperienceProviderError.AndroidVersionNotSupportedError(Build.VERSION_CODES.N,
            Build.VERSION.SDK_INT),
          userInfo)
      (it as RYOTARExperienceProviderListener)
        .arExperienceIsAvailableForPrefetchCheckComplete(
          provider,
          experienceKey,
          false,
          userInfo)
    }
  }
}
