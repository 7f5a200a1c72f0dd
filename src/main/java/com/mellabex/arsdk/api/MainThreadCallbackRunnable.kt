package com.mellabex.arsdk.api

/**
 * This Runnable is used for calling the [RYOTARExperienceProviderListener] on
 * the main thread.
 */
internal class MainThreadCallbackRunnable(
  private val listenerHolder: ARExperienceProvider.MainThreadHolder,
  private val callback: (Any) -> Unit)
  : Runnable {
  override fun run() {
    // The callback is skipped when the holder no longer has a listener.
    listenerHolder.value?.let { callback(it) }
  }
}
