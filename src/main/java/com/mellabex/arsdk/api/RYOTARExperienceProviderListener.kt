/*
 * Callbacks for the prefetch and availability flow; each receives the provider, the experience key
 * and an opaque userInfo, along with a prefetch result, error, download progress or availability
 * flag.
 */
package com.mellabex.arsdk.api

interface RYOTARExperienceProviderListener {
    fun arExperienceDidFinishPrefetching(
        provider: RYOTARExperienceProvider,
        arExperienceKey: String, marqueeAsset: MarqueeAsset?, userInfo: Any?
    )

    fun arExperienceDidReturnError(
        provider: RYOTARExperienceProvider,
        arExperienceKey: String, exception: Throwable, userInfo: Any?
    )

    fun arExperienceDidUpdateDownloadProgress(
        provider: RYOTARExperienceProvider,
        arExperienceKey: String, downloadInfo: ExperienceDownloadInfo, userInfo: Any?
    )

    fun arExperienceIsAvailableForPrefetchCheckComplete(
        provider: RYOTARExperienceProvider,
        arExperienceKey: String, availableForPrefetch: Boolean, userInfo: Any?
    )
}
