package com.dratemex.mobile.client.android.unifiedplayer.ui

import com.dratemex.mobile.client.android.player.IsOMEnabledProvider
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager

/**
 * Implements the IsOMEnabledProvider using the FeatureManager class.
 *
 * @param featureManager FeatureManager that is used to check if a feature flag(OM in this case) is enabled
 *
 * @see [FeatureManager]
 */
class IsOMEnabledProviderImpl(private val featureManager: FeatureManager) : IsOMEnabledProvider {

    /**
     * Reads the flag from featureManager on every call instead of caching it, so each query
     * reflects its current value.
     */
    override fun isOMEnabled(): Boolean {
        return featureManager.isOMEnabled
    }
}
