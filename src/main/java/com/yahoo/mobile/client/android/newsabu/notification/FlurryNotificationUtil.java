/*
 * Screens each incoming FCM message for Flurry content. A Flurry message is converted, logged as
 * received, and shown only when the stored preference read through FlurryNotifyControlManager
 * allows it. Any other message is left to the caller, which learns of the split from the boolean
 * result.
 */
package com.yahoo.mobile.client.android.newsabu.notification;

import android.content.Context;

import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.RemoteMessage;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

class FlurryNotificationUtil {

    /**
     * Filter and handle Flurry message.
     *
     * @param remoteMessage object passed by FCM
     * @return true when message is a flurry message
     */
    public static boolean handleFlurryMessaging(Context context, RemoteMessage remoteMessage) {
        if (FlurryMessaging.isFlurryMessage(remoteMessage)) {
            FlurryMessage flurryMessage = FlurryMessaging.convertFcmMessageToFlurryMessage(remoteMessage);
            if (flurryMessage != null) {
                FlurryMessaging.logNotificationReceived(flurryMessage);

                // The preference gates only the display; the received event above is logged
                // whether or not the notification is shown.
                boolean shouldShow = FlurryNotifyControlManager.getShouldShowNotify(context);
                YCrashManager.leaveBreadcrumb("Flurry notification received, user setting? " + shouldShow);
                if (shouldShow) {
                    FlurryMessaging.showNotification(context, flurryMessage);
                }
            }
            // True for any Flurry message, even when conversion gives null or the preference
            // suppresses it, so true means the message was recognised, not that it was shown.
            return true;
        }
        return false;
    }
}
