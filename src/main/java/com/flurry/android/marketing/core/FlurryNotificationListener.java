package com.flurry.android.marketing.core;

/** Told by {@link FlurryFCMNotification} of push tokens and of messages no filter took. */
public interface FlurryNotificationListener<T> {
    void onTokenRefresh(String pushToken);

    void onNotificationReceived(T message);

    void onAppNotificationPermissionStatusChange(boolean appNotificationPermissionEnabled);

    void onIntegrationTypeUpdate(boolean isAutomatedIntegration);

    void onUnhandledNotification(T message);
}
