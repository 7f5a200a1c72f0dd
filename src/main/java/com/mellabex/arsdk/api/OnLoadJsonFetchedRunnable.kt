/*
 * Hands the fetched experience to the held listener's arExperienceJsonFetched, if a listener is
 * set.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.ARExperience

class OnLoadJsonFetchedRunnable(private val holder: ARExperienceProvider.MainThreadHolder,
        private val experience: ARExperience, holder1: ARExperienceProvider.MainThreadHolder,
        private val provider: ARExperienceProvider, experience1: ARExperience) : Runnable {

    override fun run() {
        // The listener must implement ExtendedRYOTARExperienceProviderListener, or this cast
        // throws ClassCastException.
        holder.value?.let {
            (it as ExtendedRYOTARExperienceProviderListener).arExperienceJsonFetched(provider, experience)
        }
    }
}
