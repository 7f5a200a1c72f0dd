package com.dratemex.mobile.client.android.mediaitemprovider.data;

/**
 * How a viewer may interact with an ad.
 */
public interface InteractionConfig {
    /**
     * Seconds after which the ad may be skipped.
     */
    float getAllowSkipOffset();

    String getClickUrl();
}
