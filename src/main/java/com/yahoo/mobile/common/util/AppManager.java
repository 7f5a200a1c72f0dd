package com.yahoo.mobile.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.apps.BinaryConfig;

import java.util.List;
import java.util.Properties;

/**
 * App manager to perform any general, util style actions related to other apps
 */
public class AppManager {

    /**
     * Shared instance. The class keeps no state of its own, so every caller can use this one
     * object.
     */
    public static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * Get the app's launch intent that must be used with Context.startActivity() (if not null)
     *
     * @param context Context used to get the PackageManager
     * @param packageName Package name of the app
     * @return the app's Intent
     */
    @Nullable
    public Intent getLaunchIntent(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        return pm.getLaunchIntentForPackage(packageName);
    }

    /**
     * Open an app store to view the package (if installed, no-op)
     *
     * @param context Context used to get the PackageManager
     * @param packageName Package name of the app to view in the app store
     */
    public void openAppStore(Context context, String packageName) {
        // Does nothing when the package has a launch intent. The store page opens only for apps
        // that are not installed or cannot be launched.
        if (getLaunchIntent(context, packageName) == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Properties properties = BinaryConfig.getInstance(context);
            intent.setData(Uri.parse(properties.getProperty("APP_STORE_BASE_URL") + packageName));

            final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            // If no activity can handle the APP_STORE_BASE_URL link, the intent is switched to the
            // "appstore_prefix" base. The switched intent is started without another check.
            if (activities.size() <= 0) {
                intent.setData(Uri.parse(properties.getProperty("appstore_prefix") + packageName));
            }

            context.startActivity(intent);
        }
    }

}
