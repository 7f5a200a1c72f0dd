/*
 * Result of a register operation: the OperationContext error, plus the credential and notification
 * type of the registration it concerns, with the type also exposed through
 * NotificationTypeContext. CometSubscribeOperationListener fills both fields from the registration
 * on failure as well, so they are set whatever the error.
 */
package com.yahoo.onepush.notification.registration;

import com.yahoo.onepush.notification.NotificationType;
import com.yahoo.onepush.notification.NotificationTypeContext;
import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;
import com.yahoo.onepush.notification.registration.credential.UserCredential;

public class RegisterOperationContext extends OperationContext implements NotificationTypeContext {
    public final UserCredential userCredential;
    public final NotificationType notificationType;

    public RegisterOperationContext(OperationError error, UserCredential userCredential, NotificationType notificationType) {
        super(error);
        this.userCredential = userCredential;
        this.notificationType = notificationType;
    }

    public UserCredential getUserCredential() {
        return userCredential;
    }

    @Override
    public NotificationType getNotificationType() {
        return notificationType;
    }
}
