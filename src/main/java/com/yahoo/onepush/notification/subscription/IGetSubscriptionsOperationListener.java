/*
 * Callback for a get-subscriptions operation, with its context and the subscriptions found.
 */
package com.yahoo.onepush.notification.subscription;

import java.util.List;

public interface IGetSubscriptionsOperationListener {
    void onComplete(GetSubscriptionOperationContext context, List<Subscription> subscriptions);
}
