package com.dratemex.mobile.client.android.player.ui.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dratemex.mobile.client.android.log.TinyLoggerBase;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Returns region in ISO format (2 letter capitalized) from the following methods (in this order):
     * <ol>
     * <li> telephony network country
     * <li> sim country
     * <li> locale
     * </ol>
     */
    @SuppressWarnings("deprecation")
    public static String getRegion(final Context context) {

        if (context != null) {
            try {
                TelephonyManager manager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                // get region from network
                if (manager != null) {
                    String network = manager.getNetworkCountryIso();

                    // Only a two-letter code is accepted. A null, empty or longer value falls
                    // through to the SIM, and then to the locale.
                    if (network != null && network.length() == 2) {
                        return network.toUpperCase(Locale.ROOT);
                    } else {
                        // get region from SIM

                        String sim = manager.getSimCountryIso();
                        if (sim != null && sim.length() == 2) {
                            return sim.toUpperCase(Locale.ROOT);
                        }
                    }
                }
            } catch (Exception ex) {
                TinyLoggerBase.Companion
                        .logE("LocaleUtil", "Exception on using TelephonyManager", ex);
            }
        }
        // get from locale
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageTag() {
        // A BCP 47 tag such as "en-US".
        return Locale.getDefault().toLanguageTag();
    }
}
