/*
 * Tells the held listener why no experience can be used, choosing the error and logging a matching
 * metric event first.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.ARExperience
import com.mellabex.arsdk.api.metrics.ARMetrics
import com.mellabex.arsdk.api.metrics.AREventType

class OnLoadJsonNoExperiencesRunnable(private val holder: ARExperienceProvider.MainThreadHolder,
        private val provider: ARExperienceProvider, private val url: String?,
        private val experience: ARExperience?, private val extra: Any?) : Runnable {
    override fun run() {
        holder.value?.let {
            // A null experience, a null list or an empty list all count as empty: null != false is
            // true, so only a non-empty list reaches the else branch.
            val error: ExperienceProviderError = if (experience?.experiences()?.isEmpty() != false) {
                ARMetrics.logEvent(AREventType.arSDKExperienceCheckNoExperiencesInManifest,
                        false)
                ExperienceProviderError.NoExperiencesError()
            } else {
                ARMetrics.logEvent(
                        AREventType.arSDKExperienceCheckNoSupportedExperiences, false)
                ExperienceProviderError.NoSupportedExperiencesError()
            }
            it.arExperienceDidReturnError(provider, url, error, extra)
        }
    }
}
