/*
 * Builds and posts Android system notifications on a single high-importance channel. The payload
 * overload of sendNotification resolves the text, builds a launch intent through
 * StartIntentFactory and posts a text-only notification at once; when the payload has an image URL
 * it then schedules an image load on the main looper and reposts the same notification id,
 * silently, with the bitmap. Ids come from a counter in SharedStore that cycles through 0 to 9, so
 * a new notification reuses the slot used ten posts earlier. The reminder overload shares the
 * channel, sound and counter but posts only for TV reminders.
 */
package com.yahoo.mobile.client.android.newsabu.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.YCrashHelper;

import org.apache.commons.lang3.StringUtils;

public class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();
    /**
     * Length of the id cycle: a stored 9 is used as id 9, then (9 + 1) % 10 = 0 is stored for the
     * next post.
     */
    private static final int MAX_NOTIFICATION_NUM = 10;
    /**
     * 1 * 60 * 1000 = 60000 ms, so the image-loading wake lock is dropped after one minute even if
     * no loader callback arrives.
     */
    private static final long WAKE_LOCK_TIMEOUT = 1 * 60 * 1000;

    public static final String ACTION_NOTIFICATION = "com.yahoo.mobile.common.util.ACTION_NOTIFICATION";
    public static final String ACTION_REMINDER = "com.yahoo.mobile.common.util.ACTION_REMINDER";

    // keys
    public static final String KEY_TAB = "key_tab";
    public static final String KEY_MESSAGE_TEXT = "key_message_text";
    public static final String KEY_MESSAGE_OBJECT = "key_message_object";
    public static final String KEY_NOTIFICATION_OBJECT = "key_notification_obj";
    public static final String KEY_DEEPLINK = "key_deeplink";
    public static final String KEY_UNIVERSAL_LINK = "key_universal_link";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_ARGUMENT = "key_argument";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_MESSAGE_ID = "key_message_id";

    // tab tags
    public static final String TAB_HOME = "tab_home";
    public static final String TAB_NEWS = "tab_news";
    public static final String TAB_EC = "tab_home"; // TAB_EC points to the home tab
    public static final String TAB_TV = "tab_tv";

    public static final String TYPE_DEFAULT = "app";
    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_STORY = "story";
    public static final String TYPE_SLIDESHOW = "slideshow";
    public static final String TYPE_CAVIDEO = "cavideo";
    public static final String TYPE_LIVE_VIDEO = "livevideo";
    public static final String TYPE_TV_CHANNEL_CONTENT = "tvchannelcontent";
    public static final String TYPE_URL = "url";
    public static final String TYPE_TV_REMINDER = "tv_reminder";

    /**
     * The only channel id used; every notification built in this class is posted on it.
     */
    public static final String ID_CHANNEL_ALL = "channel_all";

    @RequiresApi(Build.VERSION_CODES.O)
    public static void createChannel(final Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String channeName = context.getString(R.string.notification_channel_name);
        final int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel notificationChannel = new NotificationChannel(ID_CHANNEL_ALL,
                channeName,
                importance);

        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Posts one notification under notificationId; posting again with the same id replaces the one
     * shown, which is how the image is added later. stopSound marks such an update so it does not
     * alert again.
     */
    private static void fireNotification(Context context, String contentTitle, String contentText,
                                         @Nullable Bitmap bitmap,
                                         String subContentTitle,
                                         int notificationId,
                                         PendingIntent pendingIntent,
                                         boolean stopSound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        // No bitmap, as on the first, text-only post, falls back to the app logo as the large
        // icon.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
        }

        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, ID_CHANNEL_ALL)
                .setSmallIcon(R.drawable.app_push_notification_icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setLargeIcon(bitmap)
                .setAutoCancel(true);

        // if there is sub content title then expand the text
        if (subContentTitle != null && subContentTitle.length() > 0) {
            mBuilder.setStyle(new NotificationCompat.InboxStyle()
                    .setBigContentTitle(contentTitle)
                    .addLine(contentText)
                    .addLine(subContentTitle));
        }

        mBuilder.setContentIntent(pendingIntent);

        // The first post plays the default notification sound; the image update sets
        // setOnlyAlertOnce so replacing the same id does not sound or vibrate again.
        if (!stopSound) {
            setSound(mBuilder);
        } else {
            mBuilder.setOnlyAlertOnce(true);
        }

        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Posting errors are caught and reported instead of thrown, so sendNotification still
        // returns true after a failed post here.
        try {
            notificationManagerCompat.notify(notificationId, mBuilder.build());
        } catch (Throwable e) {
            e.printStackTrace();
            YCrashHelper.logHandledExceptionInBackground(e);
        }
    }

    @Nullable
    private static String getDescription(@NonNull NotificationPayload payload, @Nullable String templateKey) {
        String description = null;

        if (templateKey != null) {
            String[] parameters = payload.getParametersForTemplateKey(templateKey);
            if (parameters != null) {
                description = payload.getDescByTemplateParameters(parameters);
            }
        } else {
            description = payload.getDescription();
        }

        return description;
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap);
    }

    /**
     * Holds a partial wake lock so the CPU stays awake while ImageFetcher downloads; each callback
     * releases it if still held, and the timeout releases it otherwise. Only a completed load
     * calls the listener, so after a failure the text-only notification stays as posted.
     */
    private static void loadImage(@NonNull Context context, @NonNull String imageUrl, @NonNull OnImageLoadedListener listener) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ynews:notification");
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);

        ImageFetcher.getInstance().loadBitmap(imageUrl, new ImageFetcher.BitmapLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, Bitmap bitmap) {
                NewsLog.d(TAG, "onLoadingComplete imageUrl = " + imageUrl + " bitmap = " + bitmap);
                listener.onImageLoaded(bitmap);

                try {
                    // isHeld guards against releasing a lock that its timeout already dropped; the
                    // release is also wrapped so an error there cannot escape the callback.
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingFailed(String uri, @Nullable Exception e) {
                NewsLog.d(TAG, "onLoadingFailed imageUrl = " + imageUrl);
                if (e != null) {
                    e.printStackTrace();
                }

                try {

                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Always false, so the reminder overload never returns early here.
     */
    public static boolean isMute() {
        return false;
    }

    /**
     * Returns false when the description is null, the PendingIntent is null or an exception is
     * thrown, and true once the text notification has been handed to fireNotification; the later
     * image update does not affect the result.
     */
    public static boolean sendNotification(@NonNull final Context context, @NonNull final String tab,
                                           @Nullable String templateKey, @NonNull NotificationPayload payload) {
        String title = payload.getTitle();
        String description = getDescription(payload, templateKey);
        String summary = payload.getSummary();
        String rivendellId = payload.getMeta().getRivendellId();
        String image = payload.getImage();

        // Title, summary and image may be null; only a missing description drops the notification.
        if (description == null) {
            NewsLog.i(TAG, "Drop template notification of " + tab + ", " + rivendellId);
            return false;
        }

        try {
            Intent resultIntent = StartIntentFactory.createIntentForNotification(context,
                        tab, payload.getAction(), title, description, rivendellId, payload.getRemoteMessage());
            int flag;
            SharedStore store = SharedStore.getInstance();
            // The same slot number is used as the PendingIntent request code and as the
            // notification id, so both are reused together when the counter wraps.
            int notificationId = store.getInt("key_last_notification_id", 0);
            // FLAG_IMMUTABLE is added only on API 23 and later; FLAG_CANCEL_CURRENT cancels an
            // earlier matching PendingIntent with the same request code so the new extras apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flag = PendingIntent.FLAG_CANCEL_CURRENT;
            }
            final PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, notificationId, resultIntent, flag);

            if (pendingIntent != null) {
                fireNotification(context, title, description, null, summary,
                        notificationId, pendingIntent, false);
            } else {
                return false;
            }

            // save the next notification id
            store.setInt("key_last_notification_id", (notificationId + 1) % MAX_NOTIFICATION_NUM);

            // The load is posted to the main looper, and the lambdas capture notificationId and
            // pendingIntent, so the image post replaces this same notification even after the
            // counter has moved on.
            if (!StringUtils.isEmpty(image)) {
                /**
                 *  if the notification image is invalid (unlike the text description),
                 *  we want to show the notification without the image rather than showing
                 *  nothing to a user and dropping the notification.
                 */
                new Handler(Looper.getMainLooper()).post(
                        () -> loadImage(
                            context,
                            image,
                            (Bitmap bitmap) -> fireNotification(context, title, description, bitmap, summary,
                                        notificationId, pendingIntent, true)
                        )
                );
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            YCrashHelper.logHandledExceptionInBackground(e);
            return false;
        }
    }

    /**
     * Posts a notification only for TV_REMINDER; for any other type it just ensures the channel
     * and builds a builder that is never posted. It has no return value and no image step.
     */
    public static void sendNotification(final Context context, final String type,
                                        final String title, final String description) {
        if (isMute()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        int flag;
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, ID_CHANNEL_ALL)
                .setSmallIcon(R.drawable.app_push_notification_icon)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo))
                .setAutoCancel(true);

        if (TYPE_TV_REMINDER.equals(type)) {
            Intent resultIntent = StartIntentFactory.createIntentForReminder(context, title, description);
            SharedStore store = SharedStore.getInstance();
            int notificationId = store.getInt("key_last_notification_id", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flag = PendingIntent.FLAG_CANCEL_CURRENT;
            }

            final PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                    resultIntent, flag);
            mBuilder.setContentIntent(pendingIntent);

            setSound(mBuilder);
            try {
                // Here the counter advances only if notify succeeds, so a thrown error leaves the
                // same id for the next post.
                notificationManagerCompat.notify(notificationId, mBuilder.build());

                // save the next notification id
                store.setInt("key_last_notification_id", (notificationId + 1) % MAX_NOTIFICATION_NUM);
            } catch (Throwable e) {
                e.printStackTrace();
                YCrashHelper.logHandledExceptionInBackground(e);
            }
        }
    }

    /**
     * Adds the default notification sound when it can be found; a VerifyError from RingtoneManager
     * is caught and reported, and the builder is left with no sound set.
     */
    private static void setSound(final NotificationCompat.Builder builder) {
        Uri soundUri = null;
        try {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } catch (VerifyError e) {
            e.printStackTrace();
            YCrashHelper.logHandledExceptionInBackground(e);
        }
        if (soundUri != null) {
            builder.setSound(soundUri);
        }
    }
}
