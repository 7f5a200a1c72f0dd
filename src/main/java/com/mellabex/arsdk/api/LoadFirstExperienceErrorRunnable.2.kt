/*
 * Passes the stored error to the held listener together with the provider, url and extra taken
 * from loadContext, doing nothing when no listener is set.
 */
package com.mellabex.arsdk.api

class LoadFirstExperienceErrorRunnable(private val holder: ARExperienceProvider.MainThreadHolder,
        private val loadContext: LoadContext, private val error: Throwable) : Runnable {

    override fun run() {
        holder.value?.arExperienceDidReturnError(loadContext.provider, loadContext.url, error, loadContext.extra)
    }
}
