/*
 * Result of a get-subscriptions operation, carrying only the OperationContext error.
 */
package com.yahoo.onepush.notification.subscription;

import com.yahoo.onepush.notification.OperationContext;
import com.yahoo.onepush.notification.OperationError;

public class GetSubscriptionOperationContext extends OperationContext {
    public GetSubscriptionOperationContext(OperationError error) {
        super(error);
    }
}
