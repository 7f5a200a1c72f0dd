/*
 * Forwards an error thrown while loading an experience to the held listener, taking provider, key
 * and userInfo from the PrefetchCallbackContext.
 */
package com.mellabex.arsdk.api

/**
 * Calls the [RYOTARExperienceProviderListener.arExperienceDidReturnError]
 */
internal class LoadFirstExperienceErrorRunnable(
  private val listenerHolder: ARExperienceProvider.MainThreadHolder,
  private val context: PrefetchCallbackContext,
  private val error: Throwable
) : Runnable {
  override fun run() {
    // No call is made when the holder is empty.
    listenerHolder.value?.let {
      (it as RYOTARExperienceProviderListener)
        .arExperienceDidReturnError(
          provider = context.provider ,
          key = context.experienceKey,
          exception = error,
          userInfo = context.userInfo)
    }
  }
}
