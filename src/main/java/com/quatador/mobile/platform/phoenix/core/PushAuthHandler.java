/*
 * Routes incoming push messages that carry a "data" JSON entry to one of two prompt tasks. The
 * "category" field in that JSON picks the path: the QR value starts SignInPromptTask with the
 * parsed subtitle, and any other value starts AccountKeyTask with the parsed auth info. Each path
 * first logs an analytics event carrying the "meta" JSON, and parse failures become error events
 * instead.
 */
package com.quatador.mobile.platform.phoenix.core;

import com.google.firebase.messaging.RemoteMessage;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCMNotificationFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Handles the "auth" pushes that reach the Shadowfax filter: a QR sign-in request starts
 * {@link SignInPromptTask}, any other category the account-key prompt ({@link AccountKeyTask}).
 */
public class PushAuthHandler implements ShadowfaxFCMNotificationFilter.INotificationListener {

    /**
     * Supplies the context used both for event logging and for building each task.
     */
    public final NotificationManagerShadowfax manager;

    public PushAuthHandler(NotificationManagerShadowfax manager) {
        this.manager = manager;
    }

    @Override
    public void onNotificationReceived(RemoteMessage message) {
        Map<String, String> payload = message.getData();
        String data = payload.get("data");
        // Messages without "data" are dropped silently, with no error event.
        if (data == null) {
            return;
        }
        // A payload that does not parse starts nothing.
        try {
            // Meta is parsed before the category check, so a bad "meta" value stops both paths.
            JSONObject meta = new JSONObject(payload.get("meta"));
            if ("PHOENIXSDK_QR".equals(new JSONObject(data).optString("category"))) {
                PushNotificationUtils.logNotificationEvent(manager.context, "phnx_qr_shadowfax_notification_received", meta);
                new SignInPromptTask(manager.context).execute(AuthInfo.parseSubtitle(data));
            } else {
                PushNotificationUtils.logNotificationEvent(manager.context, "phnx_account_key_notification_received_shadowfax", meta);
                new AccountKeyTask(manager.context).execute(AuthInfo.parse(data));
            }
        } catch (JSONException | NullPointerException e) {
            AnalyticsTracker.getInstance().logErrorEvent("phnx_push_auth_payload_error", e.getMessage());
        }
    }
}
