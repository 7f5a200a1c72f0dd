package com.yahoo.onepush.notification;

/**
 * Destination of a notification; only PUSH is handled by the library.
 */
public enum NotificationType {
    PUSH
}
