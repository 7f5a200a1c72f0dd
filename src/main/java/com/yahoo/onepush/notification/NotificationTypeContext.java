package com.yahoo.onepush.notification;

/**
 * An operation context that carries the notification type it was made for.
 */
public interface NotificationTypeContext {
    NotificationType getNotificationType();
}
