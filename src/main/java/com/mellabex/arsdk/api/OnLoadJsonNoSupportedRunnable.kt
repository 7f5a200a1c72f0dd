/*
 * Reports a fresh NoSupportedExperiencesError for url to the held listener, skipping the call when
 * holder.value is null.
 */
package com.mellabex.arsdk.api

class OnLoadJsonNoSupportedRunnable(private val holder: ARExperienceProvider.MainThreadHolder,
        private val provider: ARExperienceProvider, private val url: String?, private val extra: Any?) : Runnable {

    override fun run() {
        holder.value?.arExperienceDidReturnError(
                provider, url, ExperienceProviderError.NoSupportedExperiencesError(), extra)
    }
}
