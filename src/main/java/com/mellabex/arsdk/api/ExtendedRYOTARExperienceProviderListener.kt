/*
 * Extends the provider listener with two callbacks: one after an experience's JSON is fetched, and
 * one reporting whether that experience's assets are already cached.
 */
package com.mellabex.arsdk.api

import com.mellabex.arsdk.core.ARExperience

public interface ExtendedRYOTARExperienceProviderListener : RYOTARExperienceProviderListener {
    public fun arExperienceJsonFetched(
        provider: RYOTARExperienceProvider,
        arExperience: ARExperience
    )

    public fun arAssetsCachedCheckCompleted(
        provider: RYOTARExperienceProvider,
        arExperience: ARExperience,
        areAssetsCached: Boolean
    )
}
