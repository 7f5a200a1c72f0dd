/*
 * Reads the "referrer" extra from an incoming broadcast and checks it against two fixed
 * substrings. On a match it stores a short label under "key_install_referrer" in the shared store;
 * any other referrer is ignored.
 */
package com.yahoo.mobile.client.android.newsabu.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.common.store.SharedStore;

public class NewsAbuReferrerReceiver extends BroadcastReceiver {

    public static final String TAG = NewsAbuReferrerReceiver.class.getSimpleName();

    private final static String KEY_REFERRER = "referrer";
    private final static String REFERRER_IRONSOURCE_PATTERN = "umt_campaign%3Diron%252520Source%252520-%2525202016Q2%252520Android";
    private final static String REFERRER_IS = "appcloud";
    private final static String REFERRER_ASUS_PATTERN = "asus_preload_news_phone";
    private final static String REFERRER_ASUS = "asus_preload";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // A null intent and a broadcast without extras both end here, so nothing is written.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        final String referrer = intent.getExtras().getString(KEY_REFERRER);

        if (referrer == null) {
            return;
        }

        // The first pattern is tested before the second, so a referrer containing both is stored
        // as REFERRER_IS; each pattern is matched verbatim, percent-escapes included, with no
        // decoding of the referrer.
        if (referrer.contains(REFERRER_IRONSOURCE_PATTERN)) {
            SharedStore.getInstance().setString("key_install_referrer", REFERRER_IS);
        } else if (referrer.contains(REFERRER_ASUS_PATTERN)) {
            SharedStore.getInstance().setString("key_install_referrer", REFERRER_ASUS);
        }
    }
}
