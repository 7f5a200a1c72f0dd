/*
 * Reports a finished prefetch to the held listener, using the request's provider, key and
 * userInfo.
 */
package com.mellabex.arsdk.api

/**
 * This Runnable is used for calling the
 * [RYOTARExperienceProviderListener.arExperienceDidFinishPrefetching] method on the main thread.
 */
internal class PrefetchCompletedRunnable(
  private val listenerHolder: ARExperienceProvider.MainThreadHolder,
  private val request: ARExperienceProvider.PrefetchRequest,
  private val assets: Map<String, ExperienceDownloadInfo>)
  : Runnable {
  override fun run() {
    // Only one download info is passed: the first value in the map's iteration order, or null when
    // the map is empty, so a map with two entries passes just the first.
    listenerHolder.value?.let {
      (it as RYOTARExperienceProviderListener)
        .arExperienceDidFinishPrefetching(
          provider = request.provider,
          key = request.experienceKey,
          progressInfo = assets.values.firstOrNull(),
          userInfo = request.userInfo
        )
    }
  }
}
