/*
 * Context for unsubscribing that holds the OperationError through OperationContext and the
 * Subscription being removed, which getSubscription returns as stored.
 */
package com.yahoo.onepush.notification.subscription;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;

public class UnsubscribeOperationContext extends OperationContext {

    public Subscription subscription;

    public UnsubscribeOperationContext(final OperationError operationError, final Subscription subscription) {
        super(operationError);
        this.subscription = subscription;
    }

    public Subscription getSubscription() {
        return subscription;
    }

}
