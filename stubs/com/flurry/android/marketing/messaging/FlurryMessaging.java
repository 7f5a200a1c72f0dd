/*
 * Stand-in for the Flurry marketing SDK's messaging entry (the maker's push-marketing service, not
 * rebuilt here). A marketing push is an FCM data message that names itself with the key
 * "flurry_message_id"; its "title" and "body" make the notification and every other entry is the
 * app's data. Showing it posts a notification that opens the app's launcher screen with the
 * message in the intent, where getFlurryMessageFromIntent finds it again. Receipts go nowhere:
 * there is no marketing server to report them to.
 */
package com.flurry.android.marketing.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public final class FlurryMessaging {

    private static final String KEY_MESSAGE_ID = "flurry_message_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    private static final String CHANNEL_ID = "flurry_marketing";

    private FlurryMessaging() {}

    public static boolean isFlurryMessage(RemoteMessage remoteMessage) {
        return remoteMessage != null && remoteMessage.getData().containsKey(KEY_MESSAGE_ID);
    }

    public static FlurryMessage convertFcmMessageToFlurryMessage(RemoteMessage remoteMessage) {
        if (!isFlurryMessage(remoteMessage)) {
            return null;
        }
        Map<String, String> appData = new HashMap<>(remoteMessage.getData());
        String id = appData.remove(KEY_MESSAGE_ID);
        String title = appData.remove(KEY_TITLE);
        String body = appData.remove(KEY_BODY);
        return new FlurryMessage(id, title, body, appData);
    }

    public static void logNotificationReceived(FlurryMessage message) {
    }

    public static void showNotification(Context context, FlurryMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (manager == null || intent == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Marketing",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        message.writeTo(intent);
        int requestCode = message.getId() != null ? message.getId().hashCode() : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(requestCode, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }

    public static FlurryMessage getFlurryMessageFromIntent(Intent intent) {
        return FlurryMessage.readFrom(intent);
    }
}
