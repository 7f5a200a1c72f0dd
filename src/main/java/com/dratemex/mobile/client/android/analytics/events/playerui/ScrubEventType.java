package com.dratemex.mobile.client.android.analytics.events.playerui;

/** What the user scrubbed with. */
public enum ScrubEventType {
    SEEK_BAR,
    DOUBLE_TAP
}
