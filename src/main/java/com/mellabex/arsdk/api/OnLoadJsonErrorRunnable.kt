/*
 * Forwards the given error with provider, url and extra to the held listener, or does nothing when
 * none is set.
 */
package com.mellabex.arsdk.api

class OnLoadJsonErrorRunnable(private val holder: ARExperienceProvider.MainThreadHolder, private val provider: ARExperienceProvider, private val url: String?,
        private val error: Throwable, private val extra: Any?) : Runnable {

    override fun run() {
        holder.value?.arExperienceDidReturnError(provider, url, error, extra)
    }
}
