package com.quatador.mobile.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quatador.mobile.analytics.partner.InstallReferrerBroadcastReceiver;
import com.quatador.mobile.analytics.partner.PartnerManager;

/**
 * At start, attaches the install referrer that {@link InstallReferrerBroadcastReceiver} stored to
 * every event, as the receiver does when the referrer arrives.
 */
final class InstallReferrerHelper {

    void init(@NonNull Application application) {
        SharedPreferences prefs = application.getSharedPreferences(
                PartnerManager.PARTNER_MANAGER_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        String referrer = prefs.getString(PartnerManager.PARTNER_MANAGER_INSTALL_REFERRER_KEY, null);
        if (!TextUtils.isEmpty(referrer)) {
            YSNSnoopy.getInstance().setGlobalParameter(InstallReferrerBroadcastReceiver.REFERRER_EXTRA, referrer);
        }
    }
}
