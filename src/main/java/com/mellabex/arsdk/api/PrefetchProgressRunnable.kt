/*
 * Forwards one download progress update for a prefetch request to the held listener as a Runnable.
 */
package com.mellabex.arsdk.api

/**
 * This Runnable is used for calling the
 * [RYOTARExperienceProviderListener.arExperienceDidUpdateDownloadProgress] method on
 * the main thread.
 */
internal class PrefetchProgressRunnable(
  private val listenerHolder: ARExperienceProvider.MainThreadHolder,
  private val request: ARExperienceProvider.PrefetchRequest,
  private val info: ExperienceDownloadInfo)
  : Runnable {
  override fun run() {
    // Each instance carries a single ExperienceDownloadInfo snapshot; when no listener is held,
    // the update is dropped.
    listenerHolder.value?.let {
      (it as RYOTARExperienceProviderListener)
        .arExperienceDidUpdateDownloadProgress(
          provider = request.provider,
          key = request.experienceKey,
          progressInfo = info,
          userInfo = request.userInfo
        )
    }
  }
}
