package com.dratemex.mobile.client.android.analytics.events.player;

/**
 * Which part of the SDK a warning or error came from.
 */
public enum EventSourceType {
    VIDEO_SRC("video"),
    OM_AD_SRC("om_ad");

    private final String value;

    EventSourceType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
