package com.mellabex.arsdk.api

/**
 * This Runnable is used for calling the
 * [RYOTARExperienceProviderListener.arExperienceDidReturnError] method on the main thread.
 */
internal class PrefetchFatalErrorRunnable(
  private val listenerHolder: ARExperienceProvider.MainThreadHolder,
  private val request: ARExperienceProvider.PrefetchRequest,
  private val error: Throwable)
  : Runnable {
  override fun run() {
    // Skipped when no listener is held. The error and the request's userInfo are passed through as
    // given.
    listenerHolder.value?.let {
      (it as RYOTARExperienceProviderListener)
        .arExperienceDidReturnError(
          provider = request.provider,
          key = request.experienceKey,
          exception = error,
          userInfo = request.userInfo)
    }
  }
}
