package com.yahoo.android.storedetect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Caches one installer lookup per process in static fields guarded by cacheLock. The getters
 * compute it on first use and refreshCache recomputes it.
 */
public class StoreDetect {

    public static final int INSTALLER_UNKNOWN   = 1000;
    public static final int INSTALLER_NONE      = 0;
    public static final int INSTALLER_GOOGLE    = 10;
    public static final int INSTALLER_AMAZON    = 20;

    public static final int CONFIDENCE_LOW      = 10;
    public static final int CONFIDENCE_MEDIUM   = 20;
    public static final int CONFIDENCE_HIGH     = 30;

    public static final String PACKAGE_GOOGLE = "com.android.vending";
    public static final String PACKAGE_GOOGLE_ALT = "com.google.android.feedback";
    public static final String PACKAGE_AMAZON = "com.amazon.venezia";

    public static boolean installerDetected = false;
    public static int installerId;
    public static int detectionConfidence;
    public static String installerPackageName;
    public static Object cacheLock = new Object();

    /**
     * Detects if there is (or have been at some time in the past) an installer or app store on this device.
     * @return The type of available installer (see INSTALLER_*), or INSTALLER_UNKNOWN if none has been found
     */
    public static int detectInstallerOrAvailableAppStore(Context context) {
        // This also fills the static cache on first call. Only a missing installer (NONE) or an
        // unrecognized one (UNKNOWN) leads to probing for installed store apps.
        int installerId = StoreDetect.getInstallerId(context);
        if (installerId == INSTALLER_UNKNOWN || installerId == INSTALLER_NONE) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // getApplicationInfo throws NameNotFoundException when the package is absent,
                // which drives the nested chain. The order sets precedence: either Google package
                // wins over Amazon when both are installed.
                packageManager.getApplicationInfo(PACKAGE_GOOGLE, 0);
                installerId = INSTALLER_GOOGLE;
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    packageManager.getApplicationInfo(PACKAGE_GOOGLE_ALT, 0);
                    installerId = INSTALLER_GOOGLE;
                } catch (PackageManager.NameNotFoundException ex) {
                    try {
                        packageManager.getApplicationInfo(PACKAGE_AMAZON, 0);
                        installerId = INSTALLER_AMAZON;
                    } catch (PackageManager.NameNotFoundException exx) {
                        // The probe result is returned but never written to the static fields, so
                        // every call with no recognized installer probes again.
                        installerId = INSTALLER_UNKNOWN;
                    }
                }
            }
        }
        return installerId;
    }

    /**
     * Discover what installer package this app comes from.
     */
    public static void detectInstallerPackage(Context context) {
        context = context.getApplicationContext();
        String applicationPackage = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        installerPackageName = pm.getInstallerPackageName(applicationPackage);

        // A null installer name typically means a sideloaded or adb install. It maps to NONE, not
        // UNKNOWN.
        if (installerPackageName == null) {
            installerId = INSTALLER_NONE;
            detectionConfidence = CONFIDENCE_LOW;
        } else if (installerPackageName.startsWith(PACKAGE_AMAZON)) {
            installerId = INSTALLER_AMAZON;
            detectionConfidence = CONFIDENCE_HIGH;
        } else if (installerPackageName.startsWith(PACKAGE_GOOGLE) || installerPackageName.startsWith(PACKAGE_GOOGLE_ALT)) {
            installerId = INSTALLER_GOOGLE;
            detectionConfidence = CONFIDENCE_HIGH;
        } else {
            Log.i("StoreDetect", "Unknown installer " + installerPackageName);
            installerId = INSTALLER_UNKNOWN;
            detectionConfidence = CONFIDENCE_LOW;
        }

        // Set only after all three fields are assigned, so a getter that skips detection sees a
        // complete result.
        installerDetected = true;
    }

    /**
     * Get the confidence for the installer type that was detected. A missing installer package name
     * or an unrecognized one gives a low confidence.
     * @return The confidence number (see CONFIDENCE_*)
     */
    public static int getDetectionConfidence(Context context) {
        synchronized (cacheLock) {
            if (!installerDetected) {
                detectInstallerPackage(context);
            }
        }
        return detectionConfidence;
    }

    /**
     * Get the ID of the installer that this app comes from.
     * @return The installer id.
     */
    public static int getInstallerId(Context context) {
        synchronized (cacheLock) {
            if (!installerDetected) {
                detectInstallerPackage(context);
            }
        }
        return installerId;
    }

    /**
     * Get the android package name of the installer.
     * @return The android package name (ex: com.android.vending for Google Play).
     */
    public static String getInstallerPackageName(Context context) {
        synchronized (cacheLock) {
            if (!installerDetected) {
                detectInstallerPackage(context);
            }
        }
        return installerPackageName;
    }

    /**
     * Force the SDK to refresh the installer detection cache.
     */
    public static void refreshCache(Context context) {
        synchronized (cacheLock) {
            // Runs detection unconditionally, overwriting all cached fields even if detection
            // already happened.
            detectInstallerPackage(context);
        }
    }
}
