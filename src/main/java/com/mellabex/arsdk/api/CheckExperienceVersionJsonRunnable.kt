/*
 * Reports an invalid version format for one experience key as a Runnable that forwards the error,
 * with the caller's userInfo, to the held listener.
 */
package com.mellabex.arsdk.api

/**
 * This Runnable is used for calling the
 * [RYOTARExperienceProviderListener.arExperienceDidReturnError] method on the main thread.
 */
internal class CheckExperienceVersionJsonRunnable(
  private val listenerHolder: ARExperienceProvider.MainThreadHolder,
  private val provider: ARExperienceProvider,
  private val experienceKey: String,
  private val version: String,
  private val userInfo: Any?)
  : Runnable {
  override fun run() {
    // Skipped when no listener is held; the rejected version string travels inside the error.
    listenerHolder.value?.let {
      (it as RYOTARExperienceProviderListener)
        .arExperienceDidReturnError(
          provider,
          experienceKey,
          ExperienceProviderError.InvalidVersionFormatError(version),
          userInfo)
    }
  }
}
