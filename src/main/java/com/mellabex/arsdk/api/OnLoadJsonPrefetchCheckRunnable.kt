/*
 * Records a prefetch availability check's result for url and reports it to the held listener; with
 * no listener, the state is left untouched.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.DebugLog

class OnLoadJsonPrefetchCheckRunnable(private val holder: ARExperienceProvider.MainThreadHolder,
        private val provider: ARExperienceProvider, private val url: String?, private val list: List<String>,
        private val extra: Any?) : Runnable {

    override fun run() {
        holder.value?.let {
            val state = provider.prefetchStates[url]
            DebugLog.assert(state != null, "[ARSDK] Assertion failed")
            state?.let {
                // An empty list marks the url not found; a non-empty one, such as a single uid,
                // marks prefetch complete and launches if a launch was pending.
                it.prefetchComplete = !list.isEmpty()
                it.notFound = list.isEmpty()
                if (!list.isEmpty() && it.launchPending) {
                    provider.prefetchAndLaunch(url, it)
                }
            }
            it.arExperienceIsAvailableForPrefetchCheckComplete(provider, url, !list.isEmpty(),
                    extra)
        }
    }
}
