/*
 * Receives each JSON message that arrives for a topic subscription, together with that
 * subscription.
 */
package com.yahoo.onepush.notification.subscription;

import org.json.JSONObject;

public interface ISubscriptionMessageListener {
    void onMessage(Subscription subscription, JSONObject json);
}
