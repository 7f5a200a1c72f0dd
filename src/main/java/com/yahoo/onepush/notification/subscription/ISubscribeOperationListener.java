/*
 * Callback for a subscribe operation, with its context and the resulting subscription.
 */
package com.yahoo.onepush.notification.subscription;

public interface ISubscribeOperationListener {
    void onComplete(SubscribeOperationContext context, Subscription subscription);
}
