package com.yahoo.mobile.client.share.apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

/**
 * The app's own version string, and the user agent that its SDKs send.
 */
public class ApplicationCore {

    /** The app's version name from its package info; "" when the package can't be read. */
    public static String makeVersionString(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Builds the user agent once and keeps it. */
    public static class UserAgentContainer {
        private final String mUserAgent;

        public UserAgentContainer(Context context) {
            mUserAgent = WebSettings.getDefaultUserAgent(context);
        }

        public String getUserAgent(Context context) {
            return mUserAgent;
        }
    }
}
