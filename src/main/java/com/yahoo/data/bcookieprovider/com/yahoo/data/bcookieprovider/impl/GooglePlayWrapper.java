/*
 * Reads the device advertising identifiers and the limit-ad-tracking flag on the actor's queue and
 * hands them to a refresh callback. The Google Play Services identifier is read first, when Play
 * Services reports itself available. On devices whose manufacturer matches the checked name, a
 * second identifier and the tracking flag are then read from secure settings, and this flag
 * replaces the Play Services one. Failures are absorbed: ids fall back to empty strings and the
 * flag to null.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.internal.YAdInfo;
import com.yahoo.data.bcookieprovider.util.Utils;

public class GooglePlayWrapper extends Actor {
    public Context context;
    public static final String NA = "NA";

    public GooglePlayWrapper(QueueBase queue, Context context) {
        super("GooglePlayWrapper actor", queue);
        // Keeps the application context so the long-lived actor holds no reference to a
        // shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
    }

    public void forceRefresh(final InternalCallback.GPForceRefreshCallback callback) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Nothing is looked up when no callback is given, and the status passed on is
                // always 0, whatever the lookup hit.
                if (callback != null) {
                    YAdInfo advertisingInfo = simpleGetAdvertisingId(context);
                    callback.onCompleted(0, advertisingInfo.mAdvertiserId, advertisingInfo.mAmazonAdvertiserId, advertisingInfo.mLimitAdTracking);
                }
            }
        });
    }

    /**
     * Google Play service call to get advertisingId, with the Amazon ad id on Amazon devices
     * Should not be called on UI thread because there is a risk of ANR
     *
     * @param context -
     * @return AdvertisingInfo with Google Play Services
     */
    private YAdInfo simpleGetAdvertisingId(Context context) {
        YAdInfo entry = new YAdInfo("", "", null);
        String advertisingId = "";
        // Starts as false, not null, so when Play Services is unavailable the result is an empty
        // id with the flag false, while a failed lookup gives null.
        Boolean isLimitAdEnabled = false;
        try {
            if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                AdvertisingIdClient.Info advertisingIdInfo = null;
                try {
                    Logger.d("BCookieProvider", "Try to refresh google play advertiser id");
                    // This is a blocking call, which is why it runs on the actor's queue. If it
                    // throws, info stays null and the else branch below sets the flag to null.
                    advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception ex) {
                    Logger.e("BCookieProvider", "GP refresh encountered exception : " + ex.toString());
                }
                if (advertisingIdInfo != null) {
                    try {
                        advertisingId = advertisingIdInfo.getId();
                        Logger.d("BCookieProvider", "Advertiser id retrieved : " + advertisingId);
                    } catch (Throwable oomOrRunTime) { //in case throwables occur
                        Logger.e("BCookieProvider", "Advertiser id retrieval encountered exception : " + oomOrRunTime.toString());
                        advertisingId = "";
                    }
                    try {
                        isLimitAdEnabled = advertisingIdInfo.isLimitAdTrackingEnabled();
                        Logger.d("BCookieProvider", "Limit ad tracking retrieved : " + isLimitAdEnabled);
                    } catch (Throwable oomOrRunTime) { //in case throwables occur
                        Logger.e("BCookieProvider", "Limit ad tracking retrieval encountered exception : " + oomOrRunTime.toString());
                        isLimitAdEnabled = null;
                    }
                } else {
                    isLimitAdEnabled = null;
                }
            }
        } catch (Throwable t) {
            advertisingId = "";
            isLimitAdEnabled = null;
        }

        // Any id that Utils.isEmpty rejects is replaced by an empty string, so mAdvertiserId is
        // never left null by this path.
        if (Utils.isEmpty(advertisingId)) {
            advertisingId = "";
        }

        String amazonAdvId = "";
        // Amazon - gets amazon ad id and limit ad tracking
        if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER) && context.getContentResolver() != null) {
            amazonAdvId = "";
            isLimitAdEnabled = null;
            // Amazon ad id
            try {
                amazonAdvId = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
            } catch (Throwable t) {
                // do not crash
            }

            // Amazon limit ad tracking
            try {
                // getInt throws when the setting is absent, which leaves the flag null. Any
                // non-zero value, such as 1, means tracking is limited.
                int intLimitAdEnabled = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking");
                isLimitAdEnabled = intLimitAdEnabled != 0;
            } catch (Throwable t) {
                // do not crash
            }
        }

        if (Utils.isEmpty(amazonAdvId)) {
            amazonAdvId = "";
        }

        entry.mAdvertiserId = advertisingId;
        entry.mAmazonAdvertiserId = amazonAdvId;
        entry.mLimitAdTracking = isLimitAdEnabled;

        return entry;
    }

}
