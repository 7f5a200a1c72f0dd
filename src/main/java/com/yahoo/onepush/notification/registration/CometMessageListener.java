/*
 * Parses each raw message of a registration's comet subscription as JSON. It then passes the
 * message, the topic read from its "meta" object and the registration's notification type to each
 * message listener registered at that moment.
 */
package com.yahoo.onepush.notification.registration;

import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.comet.CometService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each message of a registration's mailbox to the registration's listeners, with the topic
 * from the message's "meta" object.
 */
public class CometMessageListener implements CometService.MessageListener {
    public final Registration registration;

    public CometMessageListener(Registration registration) {
        this.registration = registration;
    }

    @Override
    public void onReceive(String message) {
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            Log.e(CometMessageListener.class.getName(), "Malformed message: " + message);
            // A message that is not valid JSON is logged and dropped, and no listener hears of it.
            return;
        }
        JSONObject meta = json.optJSONObject("meta");
        // The topic is null when "meta" is missing or has no "topic" key, so listeners must accept
        // a null topic.
        String topic = meta == null ? null : meta.optString("topic", null);
        // getMessageListeners returns a copy, so a listener added during this loop neither breaks
        // the iteration nor gets this message.
        for (IRegistrationMessageListener listener : registration.getMessageListeners()) {
            listener.onMessage(topic, registration.getNotificationType(), json);
        }
    }
}
