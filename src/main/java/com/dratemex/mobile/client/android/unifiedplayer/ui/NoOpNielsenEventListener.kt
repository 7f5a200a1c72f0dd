package com.dratemex.mobile.client.android.unifiedplayer.ui

import com.dratemex.mobile.client.android.nielsen.NielsenAnalytics

/**
 * No-op event listener for NielsenAnalytics
 */
internal object NoOpNielsenEventListener : NielsenAnalytics.EventListener {
}
