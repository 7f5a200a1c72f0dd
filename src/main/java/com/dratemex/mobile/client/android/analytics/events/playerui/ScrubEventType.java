package com.dratemex.mobile.client.android.analytics.events.playerui;

/**
 * How the user scrubbed: by dragging the seek bar or by double-tapping to skip.
 */
public enum ScrubEventType {
    SEEK_BAR("seekbar"),
    DOUBLE_TAP("doubletap");

    private final String value;

    ScrubEventType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
