/*
 * An immutable pair of a topic name and the notification type it is delivered through, readable
 * through public final fields or the matching getters.
 */
package com.yahoo.onepush.notification.subscription;

import com.yahoo.onepush.notification.NotificationType;

/**
 * A topic subscription.
 */
public class Subscription {
    public final String topic;
    public final NotificationType notificationType;

    public Subscription(String topic, NotificationType notificationType) {
        this.topic = topic;
        this.notificationType = notificationType;
    }

    public String getTopic() {
        return topic;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }
}
