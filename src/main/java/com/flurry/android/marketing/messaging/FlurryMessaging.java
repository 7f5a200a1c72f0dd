package com.flurry.android.marketing.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.flurry.android.FlurryAgent;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Map;

/**
 * Marketing messages: a push whose data payload carries {@link #KEY_ID} is one. They are logged to
 * the agent and shown as a notification that opens the app.
 */
public final class FlurryMessaging {
    public static final String KEY_ID = "fl.push.id";
    public static final String KEY_TITLE = "fl.push.title";
    public static final String KEY_TEXT = "fl.push.text";
    private static final String CHANNEL_ID = "flurry_marketing";

    private FlurryMessaging() {
    }

    public static boolean isFlurryMessage(RemoteMessage remoteMessage) {
        return remoteMessage != null && remoteMessage.getData().containsKey(KEY_ID);
    }

    /** Null when the message is not a marketing message or has neither title nor text. */
    public static FlurryMessage convertFcmMessageToFlurryMessage(RemoteMessage remoteMessage) {
        if (!isFlurryMessage(remoteMessage)) {
            return null;
        }
        Map<String, String> data = remoteMessage.getData();
        String title = data.get(KEY_TITLE);
        String text = data.get(KEY_TEXT);
        if (title == null && text == null) {
            return null;
        }
        return new FlurryMessage(data.get(KEY_ID), title, text, Collections.unmodifiableMap(data));
    }

    public static void logNotificationReceived(FlurryMessage message) {
        FlurryAgent.logEvent("Flurry.PushReceived", Collections.singletonMap("id", message.getId()));
    }

    public static void showNotification(Context context, FlurryMessage message) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Marketing",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getTitle())
                .setContentText(message.getText())
                .setAutoCancel(true);
        if (launch != null) {
            builder.setContentIntent(android.app.PendingIntent.getActivity(context, message.getId().hashCode(), launch,
                    android.app.PendingIntent.FLAG_IMMUTABLE));
        }
        try {
            manager.notify(message.getId().hashCode(), builder.build());
        } catch (SecurityException e) {
            FlurryAgent.logEvent("Flurry.PushNotShown", Collections.singletonMap("id", message.getId()));
        }
    }
}
