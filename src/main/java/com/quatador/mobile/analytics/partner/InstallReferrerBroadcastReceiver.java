/*
 * Handles the install referrer broadcast in two stages. First it passes the same intent to every
 * receiver class named under a meta-data key starting with "forward" in this receiver's manifest
 * entry. Then, if no non-empty referrer is stored yet, it saves the new referrer in the
 * preferences file that PartnerManager reads. It also sends a local INSTALL_REFERRER_RECEIVED
 * broadcast so a waiting PartnerManager reloads, and sets the referrer as a global analytics
 * parameter. Once a referrer is stored, later broadcasts are only forwarded.
 */
package com.quatador.mobile.analytics.partner;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatador.mobile.analytics.OathAnalytics;
import com.yahoo.mobile.client.share.logging.Log;

/**
 * Receives the install referrer broadcast, forwards it to the receivers named in the "forward" meta-data
 * of this receiver, and stores the referrer if none is stored yet.
 */
@Deprecated
public class InstallReferrerBroadcastReceiver extends BroadcastReceiver {

    public static final String REFERRER_EXTRA = "referrer";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any of these early returns also skips forwarding, so receivers named under "forward"
        // only see intents that carry a referrer extra.
        if (intent == null) {
            return; //nothing can be done.
        }

        if (intent.getExtras() == null) {
            return;
        }

        if (!intent.getExtras().containsKey(REFERRER_EXTRA)) {
            return;
        }

        if (context == null || context.getApplicationContext() == null) {
            return;
        }

        try {
            // The receiver reads its own manifest entry to get its meta-data; each value under a
            // "forward" key is taken as a fully qualified BroadcastReceiver class name.
            final ComponentName thisReceiver = new ComponentName(context, this.getClass().getName());
            final ActivityInfo activityInfo = context.getPackageManager().getReceiverInfo(thisReceiver, PackageManager.GET_META_DATA);
            final Bundle metaData = activityInfo.metaData;
            if (metaData != null) {
                for (final String key : metaData.keySet()) {
                    if (key.startsWith("forward")) {
                        final String receiverString = metaData.getString(key);
                        // Each target is created through its no-argument constructor and fails on
                        // its own, so a bad class name only logs a warning and the loop goes on to
                        // the next key.
                        try {
                            final Class<? extends BroadcastReceiver> receiverClazz = (Class<? extends BroadcastReceiver>) Class.forName(receiverString);
                            BroadcastReceiver receiver = receiverClazz.newInstance();
                            receiver.onReceive(context, intent);
                        } catch (Exception ex) {
                            Log.w("InstallReferrerBroadcastReceiver", "Exception in forwarding to receiver");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("InstallReferrerBroadcastReceiver", "Exception in forwarding broadcast", ex);
        }
        // Storing runs even when forwarding threw, because the outer catch only logs.
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PartnerManager.PARTNER_MANAGER_SHARED_PREFERENCE, Context.MODE_PRIVATE);

        if (prefs == null) {
            return;
        }

        final String currentReferrer = prefs.getString(PartnerManager.PARTNER_MANAGER_INSTALL_REFERRER_KEY, null);
        // The first stored non-empty referrer wins; a later broadcast cannot replace it here.
        if (!TextUtils.isEmpty(currentReferrer)) {
            return;
        }

        final String newReferrer = intent.getExtras().getString(REFERRER_EXTRA);

        if (!TextUtils.isEmpty(newReferrer)) {
            // apply writes to disk later, but the in-memory preferences already hold the value, so
            // a PartnerManager that reloads on the local broadcast below reads it.
            prefs.edit().putString(PartnerManager.PARTNER_MANAGER_INSTALL_REFERRER_KEY, newReferrer).apply();
            final Intent installRefferReceivedBrodcast = new Intent();
            installRefferReceivedBrodcast.setAction(PartnerManager.INSTALL_REFERRER_RECEIVED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(installRefferReceivedBrodcast);
            OathAnalytics.setGlobalParameter(REFERRER_EXTRA, newReferrer);
        }
    }
}
