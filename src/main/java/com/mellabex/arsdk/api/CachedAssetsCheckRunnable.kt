/*
 * Wraps one cached-assets check result in a Runnable, so it can be posted to another thread and
 * forwarded to the listener later.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.ARExperience

/**
 * This Runnable is used for calling the
 * [ExtendedRYOTARExperienceProviderListener.arAssetsCachedCheckCompleted]
 * method on the main thread.
 */
internal class CachedAssetsCheckRunnable(
  private val listenerHolder: ARExperienceProvider.MainThreadHolder,
  private val request: ARExperienceProvider.PrefetchRequest,
  private val experience: ARExperience,
  private val areAssetsCached: Boolean)
  : Runnable {
  override fun run() {
    // Does nothing if the holder is empty; any other held value must be an
    // ExtendedRYOTARExperienceProviderListener, or the cast throws.
    listenerHolder.value?.let {
      (it as ExtendedRYOTARExperienceProviderListener)
        .arAssetsCachedCheckCompleted(
          request.provider,
          experience,
          areAssetsCached)
    }
  }
}
