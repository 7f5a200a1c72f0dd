/*
 * Callback for an unsubscribe operation, given only its context.
 */
package com.yahoo.onepush.notification.subscription;

public interface IUnsubscribeOperationListener {
    void onComplete(UnsubscribeOperationContext context);
}
