package com.flurry.android.marketing.core;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The FCM side of the marketing module: holds the push token, the tagged notification listeners and
 * the filters, and routes each received message to the first filter that takes it, or else to every
 * listener.
 */
public final class FlurryFCMNotification {
    private static final FlurryFCMNotification sInstance = new FlurryFCMNotification();

    private final Map<String, FlurryNotificationListener<RemoteMessage>> listeners = new LinkedHashMap<>();
    private final Map<String, FlurryNotificationFilter<RemoteMessage>> filters = new LinkedHashMap<>();
    private String pushToken;

    private FlurryFCMNotification() {
    }

    public static FlurryFCMNotification getInstance() {
        return sInstance;
    }

    public synchronized String getPushToken() {
        return pushToken;
    }

    public synchronized void addNotificationListener(String tag, FlurryNotificationListener<RemoteMessage> listener) {
        listeners.put(tag, listener);
    }

    public synchronized void removeNotificationListener(String tag) {
        listeners.remove(tag);
    }

    /** Returns the id that {@link #removeNotificationFilter} takes. */
    public synchronized String addNotificationFilter(FlurryNotificationFilter<RemoteMessage> filter) {
        String id = UUID.randomUUID().toString();
        filters.put(id, filter);
        return id;
    }

    public synchronized void removeNotificationFilter(String id) {
        filters.remove(id);
    }

    /** A new token is kept and passed to every listener; the same token again is not. */
    public void tokenRefreshed(String token) {
        List<FlurryNotificationListener<RemoteMessage>> targets;
        synchronized (this) {
            if (token == null || token.equals(pushToken)) {
                return;
            }
            pushToken = token;
            targets = new ArrayList<>(listeners.values());
        }
        for (FlurryNotificationListener<RemoteMessage> listener : targets) {
            FlurryMarketingCoreModule.dispatch(() -> listener.onTokenRefresh(token));
        }
    }

    public void notificationReceived(RemoteMessage message) {
        List<FlurryNotificationFilter<RemoteMessage>> filterList;
        List<FlurryNotificationListener<RemoteMessage>> targets;
        synchronized (this) {
            filterList = new ArrayList<>(filters.values());
            targets = new ArrayList<>(listeners.values());
        }
        for (FlurryNotificationFilter<RemoteMessage> filter : filterList) {
            if (filter.matches(message)) {
                FlurryMarketingCoreModule.dispatch(() -> filter.listener.onNotificationReceived(message));
                return;
            }
        }
        for (FlurryNotificationListener<RemoteMessage> listener : targets) {
            FlurryMarketingCoreModule.dispatch(() -> listener.onNotificationReceived(message));
        }
    }
}
