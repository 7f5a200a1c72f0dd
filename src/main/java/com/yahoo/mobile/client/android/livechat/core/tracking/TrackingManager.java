/*
 * Forwards analytics events to the tracking delegate held by LiveChat; it is static only, and the
 * private constructor blocks instances.
 */
package com.yahoo.mobile.client.android.livechat.core.tracking;

import com.yahoo.mobile.client.android.livechat.core.LiveChat;

import java.util.Map;

/**
 * Hands the chat's analytics events to the host app's delegate, given at LiveChat.init.
 */
public final class TrackingManager {
    private TrackingManager() {
    }

    public interface TrackingDelegate {
        void logEvent(String eventName, long spaceId, boolean userInteraction, Map<String, String> params);
    }

    public static void logEvent(String eventName, long spaceId, boolean userInteraction, Map<String, String> params) {
        TrackingDelegate delegate = LiveChat.getInstance().getTrackingDelegate();
        // With no delegate set, the event is dropped without error; each call looks the delegate
        // up again, so one set later is used for later events.
        if (delegate != null) {
            delegate.logEvent(eventName, spaceId, userInteraction, params);
        }
    }
}
