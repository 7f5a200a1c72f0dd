/*
 * Sets up push notifications for accounts. The constructor creates the notification channel when
 * both the device and the app's target SDK allow it, then the token store, the notification
 * service and the push registrar. initPushService registers a filter so that only messages whose
 * meta.topic equals "auth" reach a PushAuthHandler, and subscribe registers one account for
 * pushes. registerPushTokenChangeListener sends the stored push token for each account to the
 * server on a pool thread.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.quatador.mobile.shadowfax.ShadowfaxNotificationModule;
import com.quatador.mobile.shadowfax.fcm.FCMNotificationListenerConfig;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCM;
import com.quatador.mobile.shadowfax.fcm.ShadowfaxFCMNotificationFilter;
import com.yahoo.mobile.client.share.util.ThreadPoolExecutorSingleton;
import com.yahoo.onepush.notification.Log;
import com.yahoo.onepush.notification.NotificationService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Public Phoenix Shadowfax Push Library manager.
 */
public class NotificationManagerShadowfax implements INotificationManager {

    public static final String TAG_YAK = "YAK";

    public Context context;

    public final AtomicBoolean initialized = new AtomicBoolean(false);

    @VisibleForTesting
    public PushTokenStore pushTokenStore;
    public PushRegistrar subscriber;
    public ShadowfaxNotificationModule notificationModule;

    public NotificationManagerShadowfax(Context context) {
        this.context = context;
        createNotificationChannel();
        pushTokenStore = new PushTokenStore(this.context);

        NotificationService.initialize(this.context, Log.Level.ERROR);

        subscriber = new PushRegistrar(this.context);
    }

    public void initPushService() {
        // Fetches the FCM singleton up front; the same singleton is fetched again below to create
        // the notification module.
        ShadowfaxFCM.getInstance(context);
        /*
         * Use ShadowfaxNotificationFilter, which is implemented with ShadowfaxFCM notification params.
         */
        ShadowfaxFCMNotificationFilter notificationFilter = new ShadowfaxFCMNotificationFilter();
        /*
         * withNextPath() sets the next expected key, withEqual() sets the next expected value.
         */
        notificationFilter.withNextPath("meta").withNextPath("topic").withEqual("auth");
        // Matching messages go to this listener, which wraps a PushAuthHandler bound to this
        // manager.
        PushNotificationFilterListener pushNotificationFilterListener = new PushNotificationFilterListener(new PushAuthHandler(this), context);
        notificationFilter.setNotificationListener(pushNotificationFilterListener);
        FCMNotificationListenerConfig listenerConfig = new FCMNotificationListenerConfig.Builder()
                .addNotificationFilter(notificationFilter)
                .build();
        // The module is kept in notificationModule; null is passed as the second argument.
        notificationModule = ShadowfaxFCM.getInstance(context).createNotificationModule(listenerConfig, null);
    }

    /**
     * Sends the current push token for every account, on a background thread.
     */
    public void registerPushTokenChangeListener(final AuthManager authManager) {
        ThreadPoolExecutorSingleton.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The token is read on the worker thread; an empty or missing token, or an SDK
                // below KitKat, sends nothing.
                String token = pushTokenStore.getPushToken();
                if (!TextUtils.isEmpty(token)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // One server update per account, in list order, each with the same token.
                    for (IAccount account : authManager.getAccountList()) {
                        authManager.updateNotificationsChannelOnServer(account, token);
                    }
                }
            }
        });
    }

    /**
     * Registers the account for push notifications.
     */
    @Override
    public void subscribe(IAccount account) {
        subscriber.register(context, account);
    }

    @TargetApi(26)
    private void createNotificationChannel() {
        // Channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT >= 26 && shouldCreateNotificationChannel()) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // High importance with lights and vibration on; lock-screen notifications on this
            // channel show as private.
            NotificationChannel notificationChannel = new NotificationChannel("phoenix_sdk_notification_channel",
                    context.getString(R.string.phoenix_account_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(context.getString(R.string.phoenix_account_notification_channel_description));
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Checks whether the notification channel should be created; it is not when the app targets an SDK below 26.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private boolean shouldCreateNotificationChannel() {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = null;
            // Package info is looked up only with a package manager and a non-empty package name;
            // otherwise packageInfo stays null and the method returns true.
            if (packageManager != null && packageName != null && !packageName.isEmpty()) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
            // no channel is created when the targetSdkVersion is less than 26
            if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.targetSdkVersion < 26) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // fall through and create the channel
        }
        return true;
    }
}
