/*
 * Reports a fresh NoValidExperienceFoundError for url to the held listener, skipping the call when
 * holder.value is null.
 */
package com.mellabex.arsdk.api

class PrefetchNoValidRunnable(private val holder: ARExperienceProvider.MainThreadHolder,
        private val provider: ARExperienceProvider, private val url: String?, private val extra: Any?): Runnable {

    override fun run() {
        holder.value?.arExperienceDidReturnError(
                provider, url,
                ExperienceProviderError.NoValidExperienceFoundError(), extra)
    }
}
