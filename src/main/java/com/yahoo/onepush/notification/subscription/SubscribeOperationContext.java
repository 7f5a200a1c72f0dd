/*
 * Context for subscribing to a topic. It records the OperationError through OperationContext, plus
 * the topic and NotificationType. It exposes the type through NotificationTypeContext, so code
 * written against that interface can read it.
 */
package com.yahoo.onepush.notification.subscription;

import com.yahoo.onepush.notification.NotificationType;
import com.yahoo.onepush.notification.NotificationTypeContext;
import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;

public class SubscribeOperationContext extends OperationContext implements NotificationTypeContext {
    public String topic;
    public NotificationType notificationType;

    public SubscribeOperationContext(final OperationError operationError, final NotificationType notificationType, final String topic) {
        super(operationError);
        this.notificationType = notificationType;
        this.topic = topic;
    }

    @Override
    public NotificationType getNotificationType() {
        return this.notificationType;
    }

    public String getTopic() {
        return this.topic;
    }

    @Override
    public String toString() {
        // Appends topic and type to the parent's text; building it requires a non-null
        // notificationType, while a null topic prints as "null".
        return super.toString() + " topic: " + topic + " notification type: " + notificationType.toString();
    }

}
