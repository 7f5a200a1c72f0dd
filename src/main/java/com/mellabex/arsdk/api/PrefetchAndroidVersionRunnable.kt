/*
 * Reports to the held listener, if any, an AndroidVersionNotSupportedError built from the Android
 * N version code and the device's current SDK_INT, along with provider, url and extra.
 */
package com.mellabex.arsdk.api

import android.os.Build

class PrefetchAndroidVersionRunnable(private val holder: ARExperienceProvider.MainThreadHolder,
        private val provider: ARExperienceProvider, private val url: String?, private val extra: Any?): Runnable {

    override fun run() {
        holder.value?.arExperienceDidReturnError(
                provider, url,
                ExperienceProviderError.AndroidVersionNotSupportedError(
                        Build.VERSION_CODES.N, Build.VERSION.SDK_INT),
                extra)
    }
}
