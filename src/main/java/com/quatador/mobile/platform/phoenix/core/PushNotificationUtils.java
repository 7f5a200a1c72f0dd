package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Push helpers: whether the app may show notifications, the time left on a prompt, and the event
 * for a received push.
 */
public class PushNotificationUtils {

    public static boolean areNotificationsEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Milliseconds left until the expiry time; 0 once it has passed or when there is none. */
    public static long getMillisUntilExpiry(Date expiryTime) {
        if (expiryTime == null) {
            return 0L;
        }
        return Math.max(0L, expiryTime.getTime() - System.currentTimeMillis());
    }

    /** Logs the push's message and notification ids from its "meta" object. */
    public static void logNotificationEvent(Context context, String eventName, JSONObject meta) {
        Map<String, Object> params = new HashMap<>();
        if (meta != null) {
            params.put("p_msg_id", meta.optString("message_id"));
            params.put("p_notif_id", meta.optString("notification_id"));
        }
        params.put("p_notif_enabled", areNotificationsEnabled(context));
        AnalyticsTracker.getInstance().logEvent(eventName, params);
    }
}
