package com.yahoo.onepush.notification.registration;

import com.yahoo.onepush.notification.NotificationType;

import org.json.JSONObject;

/**
 * Receives the notifications that arrive for a registration.
 */
public interface IRegistrationMessageListener {
    void onInvalidCredential(Registration registration);

    void onMessage(String topic, NotificationType notificationType, JSONObject json);
}
