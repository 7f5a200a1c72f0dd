/*
 * Wraps an FCM notification listener so that each message id is forwarded only once, using the
 * shared PushMessageDeduplicator singleton. The data payload's meta entry is parsed into a JSON
 * object and checked against the recorded message and notification ids. A new message is recorded
 * first and only then passed to the wrapped listener.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCMNotificationFilter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushNotificationFilterListener is responsible for filtering
 * push notifications and not forwarding them if they're dupes.
 */
public class PushNotificationFilterListener implements ShadowfaxFCMNotificationFilter.INotificationListener {
    public ShadowfaxFCMNotificationFilter.INotificationListener listener;
    public PushMessageDeduplicator deduplicator;
    public PushNotificationFilterListener(@NonNull ShadowfaxFCMNotificationFilter.INotificationListener l, @NonNull Context c) {
        this.listener = l;
        this.deduplicator = PushMessageDeduplicator.getInstance(c);
    }

    @Override
    public void onNotificationReceived(RemoteMessage message) {
        if (message == null) {
            return;
        }
        JSONObject messageObject;
        // Only the "meta" field of the data payload (which contains the message_id and notification_id)
        // is passed to the deduplicator
        Map<String, String> data = message.getData();
        // A message with no meta entry, or with meta that is not valid JSON, ends with a null
        // object and is not forwarded at all.
        if (data != null && !data.isEmpty() && data.get("meta") != null) {
            try {
                messageObject = new JSONObject();
                messageObject.put("meta", new JSONObject(message.getData().get("meta")));
            } catch (JSONException e) {
                messageObject = null;
            }
        } else {
            messageObject = null;
        }
        // Recording before forwarding means a later delivery with the same id is dropped.
        if (messageObject != null && !deduplicator.isDuplicate(messageObject)) {
            deduplicator.recordMessage(messageObject);
            this.listener.onNotificationReceived(message);
        }
    }
}
