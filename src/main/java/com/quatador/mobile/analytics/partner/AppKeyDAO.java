/*
 * Looks up values kept in the system's secure settings under an encrypted name and returns them
 * decrypted. readString creates one shared CryptoUtil on first use. It builds the setting name
 * from a fixed prefix, a type segment such as META or INSTALLATION, and the encrypted key, then
 * decrypts whatever value it finds.
 */
package com.quatador.mobile.analytics.partner;

import android.content.Context;
import android.provider.Settings;

public class AppKeyDAO {
    public static final String PREINSTALLED = "preinstalled";
    public static final String YAHOO_APP_KEY_SETTINGS_KEY_PREFIX = "com.yahoo.applications.";
    public static final String META = "meta.";
    public static final String INSTALLATION = "installation.";
    public static final String PARTNER_ID = "partner_id";
    public static final String CAMPAIGN_ID = "campaign_id";
    public static final String PARTNER_NAME = "partner_name";
    public static final String HSPART = "hspart";
    public static CryptoUtil cryptoUtil;

    public static String readString(final Context context, final String type, final String key) {
        if (cryptoUtil == null) {
            cryptoUtil = new CryptoUtil(context);
        }
        // For type META and key PARTNER_ID the name is the prefix, then "meta.", then the hex
        // ciphertext of "partner_id". The lookup only matches a setting whose name was built with
        // the same device-derived key.
        String appKey = new StringBuilder(YAHOO_APP_KEY_SETTINGS_KEY_PREFIX).append(type)
                .append(cryptoUtil.encrypt(key)).toString();
        String data = Settings.Secure.getString(context.getContentResolver(), appKey);

        // An absent setting gives null without decrypting, which PartnerManager treats as "not
        // set".
        if (data == null) return null;

        return cryptoUtil.decrypt(data);
    }
}
