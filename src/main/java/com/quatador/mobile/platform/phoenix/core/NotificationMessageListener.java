/*
 * Routes push messages on the auth topic to background tasks and drops all others. A data category
 * of PHOENIXSDK_QR is logged and parsed for a sign-in prompt task. Any other category is logged
 * and handed to an AccountKeyTask. Each message gets a new task of its own.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import com.yahoo.onepush.notification.NotificationType;
import com.yahoo.onepush.notification.registration.IRegistrationMessageListener;
import com.yahoo.onepush.notification.registration.Registration;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessageListener implements IRegistrationMessageListener {
    public final Context context;
    public final PushRegistrar owner;

    public NotificationMessageListener(PushRegistrar pushRegistrar, Context context) {
        this.owner = pushRegistrar;
        this.context = context;
    }

    @Override // com.yahoo.onepush.notification.registration.IRegistrationMessageListener
    public void onInvalidCredential(Registration registration) {
    }

    @Override // com.yahoo.onepush.notification.registration.IRegistrationMessageListener
    public void onMessage(String topic, NotificationType notificationType, JSONObject json) {
        // A JSONException from either parser drops the message without any log.
        try {
            JSONObject metaObject = json.optJSONObject("meta");
            JSONObject data = json.optJSONObject("data");
            // optJSONObject gives null for a missing or non-object field, so malformed messages
            // stop here instead of throwing.
            if (metaObject == null || data == null || !"auth".equals(metaObject.optString("topic"))) {
                return;
            }
            if ("PHOENIXSDK_QR".equals(data.optString("category"))) {
                PushNotificationUtils.logNotificationEvent(this.context, "phnx_qr_comet_notification_received", metaObject);
                // QR messages are parsed with parseSubtitle instead of parse before the sign-in
                // prompt task runs.
                AuthInfo info = AuthInfo.parseSubtitle(data.toString());
                new SignInPromptTask(this.context).execute(info);
                return;
            }
            PushNotificationUtils.logNotificationEvent(this.context, "phnx_account_key_notification_received_comet", metaObject);
            AuthInfo info = AuthInfo.parse(data.toString());
            new AccountKeyTask(this.context).execute(info);
        } catch (JSONException e) {
        }
    }
}
