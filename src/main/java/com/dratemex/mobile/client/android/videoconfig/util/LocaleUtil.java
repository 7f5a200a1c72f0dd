package com.dratemex.mobile.client.android.videoconfig.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dratemex.mobile.client.android.log.TinyLoggerBase;

import java.util.Locale;

public class LocaleUtil {
    /**
     * get language tag of default locale
     * @return language tag of the locale, in BCP-47 format
     */
    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * get preferred 2-letter ISO 3166 country code.
     *
     * @param context   the Context to use in case Telephone info is needed.
     * @return ISO 3166 country code. Ex. US, CA, etc.
     */
    public static String getRegion(final Context context) {
        // A null context skips the telephony lookup and goes straight to the default locale's
        // country.
        if (context != null) {
            try {
                // Read out the network region first, then fall back to the SIM card region.
                TelephonyManager telephonyManager =
                        (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    String region = telephonyManager.getNetworkCountryIso(); // Network region.
                    // Only an exactly two-letter code is used; null or any other length falls
                    // through to the next source.
                    if (region != null && region.length() == 2) {
                        // Uppercased to match the ISO 3166 form that Locale.getCountry returns.
                        return region.toUpperCase(Locale.ROOT);
                    }

                    region = telephonyManager.getSimCountryIso(); // SIM card region.
                    if (region != null && region.length() == 2) {
                        return region.toUpperCase(Locale.ROOT);
                    }
                }
            } catch (Exception e) {
                // Any telephony failure is logged, not thrown, and the default locale's country is
                // returned instead.
                TinyLoggerBase.Companion.logE("LocaleUtil", "Exception on using TelephonyManager", e);
            }
        }

        // This can be an empty string when the default locale has no country.
        return Locale.getDefault().getCountry(); // Default to return locale region.
    }
}
