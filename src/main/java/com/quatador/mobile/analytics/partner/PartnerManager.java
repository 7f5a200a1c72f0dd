/*
 * Works out which partner, if any, gets credit for the app's install, and shares one instance
 * through getInstance. The constructor gathers its inputs once. These are whether the app carries
 * a system flag, an installation partner code and partner meta data read through AppKeyDAO (with
 * the partner package's manifest meta-data as fallback), and the referrer stored in shared
 * preferences. If no referrer is stored yet, it listens on LocalBroadcastManager for
 * INSTALL_REFERRER_RECEIVED and reloads when that arrives. getPartnerCode and
 * getAppsFlyerOrPreInstallPartnerCode rank the referrer above the installer code and the
 * pre-install partner id.
 */
package com.quatador.mobile.analytics.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatador.mobile.analytics.Config;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PartnerManager {
    // Tag for logging purpose
    private static final String TAG = "PartnerManager";
    /**
     * Marker value of installerPartnerCode: it counts as a pre-install, never as an install
     * through a partner.
     */
    private static final String PREINSTALLED = "preinstalled";
    // Package name of the partner application.
    public static final String PARTNER_APK_PACKAGE_NAME = "com.yahoo.android.locker";
    /**
     * InstallReferrerBroadcastReceiver writes the referrer to this same file and key and sends
     * INSTALL_REFERRER_RECEIVED after writing.
     */
    public static final String PARTNER_MANAGER_SHARED_PREFERENCE = "com.yahoo.mobile.client.android.snoopy.partner";

    public static final String PARTNER_MANAGER_INSTALL_REFERRER_KEY = "INSTALL_REFERRER";

    public static final String INSTALL_REFERRER_RECEIVED = "com.yahoo.mobile.client.android.snoopy.partner.INSTALL_REFERRER_RECEIVED";

    // Singleton implementation to guarantee only one instance of PartnerManager within an Application.
    public static PartnerManager instance;

    public final String installerPartnerCode;
    public final PartnerMetaData partnerMeta;
    /**
     * True when the app has FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP set.
     */
    public final boolean preInstalled;
    public Config.LogLevel logLevel = Config.LogLevel.NONE;

    /**
     * Null or empty until a referrer is stored; it is not final because the broadcast listener
     * reloads it.
     */
    public String installReferrer;

    public IntentFilter installReferrerFilter;
    /**
     * Only assigned when the listener is registered, so it stays null if a referrer was already
     * stored at construction.
     */
    public LocalBroadcastManager localBroadcastManager;

    public static class PartnerMetaData {
        public String partnerId;
        public String campaignId;
        public String partnerName;
        public String hsPart;
    }

    public BroadcastReceiver installReferrerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is compared ignoring case. After reloading, this receiver is
            // unregistered, so one broadcast ends the wait.
            if (INSTALL_REFERRER_RECEIVED.equalsIgnoreCase(intent.getAction())) {
                loadInstallReferrer(context);
                registerInstallReferrerReceiver(context);
                if (localBroadcastManager != null) {
                    localBroadcastManager.unregisterReceiver(installReferrerReceiver);
                }
            }
        }
    };

    public PartnerManager(final Context context, final Config.LogLevel logLevel) {
        // Determine whether the current application is pre-installed
        preInstalled = isPartnerInstalledOnSystemApp(context);

        // Determine whether the current application is installed by a partner
        installerPartnerCode = getAppKeyInstallationPartnerCode(context);

        // Retrieve the partner-related meta data
        partnerMeta = getAppKeyPartnerMetaData(context);

        this.logLevel = logLevel;
        // Without an application context there are no preferences to read, so the referrer stays
        // null and nothing listens for it.
        if (context == null || context.getApplicationContext() == null) {
            installReferrer = null;
            return;
        }
        // Loading must come first, because registerInstallReferrerReceiver only registers while
        // the loaded referrer is empty.
        loadInstallReferrer(context);
        registerInstallReferrerReceiver(context);
    }

    @Nullable
    private PartnerMetaData getAppKeyPartnerMetaData(final Context context) {
        if (context == null) {
            Log.e(TAG, "Can not get the context.");
            return null;
        }

        PartnerMetaData partnerMetaData = null;
        partnerMetaData = new PartnerMetaData();
        final String AppkeyPartnerId = AppKeyDAO.readString(context, AppKeyDAO.META, AppKeyDAO.PARTNER_ID);
        final String appKeyCampaignId = AppKeyDAO.readString(context, AppKeyDAO.META, AppKeyDAO.CAMPAIGN_ID);
        final String appKeyPartnerName = AppKeyDAO.readString(context, AppKeyDAO.META, AppKeyDAO.PARTNER_NAME);
        final String appKeyHSPart = AppKeyDAO.readString(context, AppKeyDAO.META, AppKeyDAO.HSPART);

        // If any of the four settings exists, the object is filled from the settings and missing
        // fields stay null. Otherwise the four strings come from the partner package's manifest
        // meta-data. The method returns null when that package is not found or has no meta-data,
        // and that null is what makes isPartnerAPKPresentOnDevice false.
        if (AppkeyPartnerId != null || appKeyCampaignId != null || appKeyPartnerName != null || appKeyHSPart != null) {
            partnerMetaData.partnerId = AppkeyPartnerId;
            partnerMetaData.campaignId = appKeyCampaignId;
            partnerMetaData.partnerName = appKeyPartnerName;
            partnerMetaData.hsPart = appKeyHSPart;
        } else {
            try {
                final ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(PARTNER_APK_PACKAGE_NAME, PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // A package whose meta-data holds none of the four keys still yields an object
                    // with all fields null, which counts as present.
                    partnerMetaData = new PartnerMetaData();
                    partnerMetaData.partnerId = appInfo.metaData.getString(AppKeyDAO.PARTNER_ID);
                    partnerMetaData.campaignId = appInfo.metaData.getString(AppKeyDAO.CAMPAIGN_ID);
                    partnerMetaData.partnerName = appInfo.metaData.getString(AppKeyDAO.PARTNER_NAME);
                    partnerMetaData.hsPart = appInfo.metaData.getString(AppKeyDAO.HSPART);
                } else {
                    return null;
                }
            } catch (final PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        return partnerMetaData;
    }

    private String getAppKeyInstallationPartnerCode(final Context context) {
        if (context == null) {
            Log.e(TAG, "Can not get the context.");
            return null;
        }
        final String packageName = context.getPackageName();
        if (packageName == null) {
            Log.e(TAG, "Can not get the package name of the current application.");
            return null;
        }
        // Looks up the INSTALLATION setting keyed by this app's package name; null means no such
        // setting exists.
        final String partnerCode = AppKeyDAO.readString(context, AppKeyDAO.INSTALLATION, packageName);
        if (this.logLevel.getVal() >= Config.LogLevel.BASIC.getVal()) {
            Log.d(TAG, "Is " + packageName + " installed thanks to a partner ? : "
                    + (partnerCode == null ? "no" : ("yes (" + partnerCode + ")")));
        }
        return partnerCode;
    }

    private boolean isPartnerInstalledOnSystemApp(final Context context) {
        if (context == null) {
            Log.e(TAG, "Can not get the context.");
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "Can not get the packageManager from the context.");
            return false;
        }
        final String packageName = context.getPackageName();
        if (packageName == null) {
            Log.e(TAG, "Can not get the package name of the current application.");
            return false;
        }

        try {
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                Log.e(TAG, "Can not get the ApplicationInfo of the current application.");
                return false;
            }
            // Either flag is enough, so a system app that has since been updated still counts as
            // pre-installed.
            final boolean isSystemApp = (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;

            if (this.logLevel.getVal() >= Config.LogLevel.BASIC.getVal()) {
                Log.d(TAG, "Is " + packageName + " pre-installed ? : " + isSystemApp);
            }

            return isSystemApp;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can not access the package information of the current application.", e);
        }

        return false;
    }

    public String extractPidFromAppsFlyerLink(final String appsFlyerLink) {
        if (TextUtils.isEmpty(appsFlyerLink)) {
            Log.e(TAG, "Invalid apps flyer link -- " + appsFlyerLink);
            return null;
        }

        String pid = null;
        try {
            final String decoded = URLDecoder.decode(appsFlyerLink, "UTF-8");

            // The decoded referrer becomes the query of a placeholder URI so that
            // getQueryParameter can read its fields.
            final Uri appsFlyerUri = Uri.parse("dummy://dummy.domain.com/?" + decoded);

            final boolean isOrganic = !TextUtils.isEmpty(appsFlyerUri.getQueryParameter("af_tranid"));
            final boolean isPartner = "Partnerships".equalsIgnoreCase(appsFlyerUri.getQueryParameter("af_sub1"));

            // A pid comes back only when pid and af_tranid are non-empty and af_sub1 equals
            // "Partnerships" in any case. For example, "pid=p1&af_tranid=t9&af_sub1=partnerships"
            // gives "p1", and dropping af_tranid gives null.
            if (!TextUtils.isEmpty(appsFlyerUri.getQueryParameter("pid")) && isOrganic && isPartner) {
                pid = appsFlyerUri.getQueryParameter("pid");
            }

        } catch (final UnsupportedEncodingException | IllegalArgumentException e) {
            // Decode or parse errors are logged and leave pid null.
            Log.e(TAG, new StringBuilder("Unable to decode apps flyer link -- ").append(e.getMessage()).toString());
        }
        return pid;
    }

    /**
     * Create a PartnerManager if it does not exist
     *
     * @param context Context. In order to retrieve the installerPartnerCode and partnerMeta data
     * @return an instance of PartnerManager.
     */
    public static synchronized PartnerManager getInstance(final Context context, final Config.LogLevel logLevel) {
        // The first caller's context and log level fix the instance; later calls ignore both
        // arguments.
        if (instance == null) {
            instance = new PartnerManager(context.getApplicationContext(), logLevel);
        }
        return instance;
    }

    /**
     * Get the campaignId
     *
     * @return null if not available
     */
    @Nullable
    public String getCampaignId() {
        return partnerMeta == null ? null : partnerMeta.campaignId;
    }

    /**
     * Get the hsPart.
     *
     * @return null if not available
     */
    @Nullable
    public String getHSPart() {
        return partnerMeta == null ? null : partnerMeta.hsPart;
    }

    /**
     * Get the install referrer.
     *
     * @return null if not available
     */
    public String getInstallReferrer() {
        return installReferrer;
    }

    /**
     * Get the partner code
     *
     * @return the pid extracted from the install referrer, else the install referrer itself,
     * else the partner code of a partner install or pre-install, else null
     */
    @Nullable
    public String getPartnerCode() {
        // A non-empty referrer decides the result outright: its qualifying pid, or else the raw
        // referrer. The installer code and partner id are consulted only when there is no referrer
        // and partner meta data exists.
        if (!TextUtils.isEmpty(getInstallReferrer())) {
            final String pidFromReferrer = extractPidFromAppsFlyerLink(getInstallReferrer());
            if (!TextUtils.isEmpty(pidFromReferrer)) {
                return pidFromReferrer;
            } else {
                return getInstallReferrer();
            }
        } else if (isPartnerAPKPresentOnDevice()) {
            if (isCurrentApplicationInstalledByPartner()) {
                return installerPartnerCode;
            }

            // Reached when installerPartnerCode is null or the PREINSTALLED marker; the partner id
            // then applies if the system flags or the marker say pre-installed.
            if (isCurrentApplicationPreInstalled()) {
                return getPartnerId();
            }
        }

        return null;
    }

    /**
     * Get the partner Id
     *
     * @return null if not available
     */
    @Nullable
    public String getPartnerId() {
        return partnerMeta == null ? null : partnerMeta.partnerId;
    }

    /**
     * Get the partnerName
     *
     * @return null if not available
     */
    @Nullable
    public String getPartnerName() {
        return partnerMeta == null ? null : partnerMeta.partnerName;
    }

    /**
     * Is current application installed by a partner
     */
    public boolean isCurrentApplicationInstalledByPartner() {
        // A non-null code other than the marker means a partner install, so the two checks never
        // both hold because of the code alone.
        return installerPartnerCode != null && !PREINSTALLED.equals(installerPartnerCode);
    }

    /**
     * Is current application pre-installed
     */
    public boolean isCurrentApplicationPreInstalled() {
        return preInstalled || (installerPartnerCode != null && PREINSTALLED.equals(installerPartnerCode));
    }

    /**
     * Check whether the partner APK is present on the device
     */
    public boolean isPartnerAPKPresentOnDevice() {
        // Presence is inferred from partnerMeta, which is also non-null when only the encrypted
        // settings exist.
        return partnerMeta != null;
    }

    //Returns the pid of an AppsFlyer install referrer, or else the partner code of a partner install or pre-install.
    //For ex: a referrer such as &pid=origpartnerid&af_tranid=dsfcsfs&af_sub1=Partnerships yields origpartnerid
    public String getAppsFlyerOrPreInstallPartnerCode() {
        final String referrer = getInstallReferrer();

        if (!TextUtils.isEmpty(referrer)) {
            // Unlike getPartnerCode, a referrer without a qualifying pid gives null here rather
            // than the raw referrer, and the installer and pre-install fallbacks are skipped.
            return extractPidFromAppsFlyerLink(referrer);
        } else if (isPartnerAPKPresentOnDevice()) {
            if (isCurrentApplicationInstalledByPartner()) {
                return installerPartnerCode;
            }

            if (isCurrentApplicationPreInstalled()) {
                return getPartnerId();
            }
        }
        return null;
    }

    private void registerInstallReferrerReceiver(final Context context) {
        // Registration happens only while no referrer is known; a stored referrer leaves nothing
        // to wait for.
        if (TextUtils.isEmpty(this.installReferrer)) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            installReferrerFilter = new IntentFilter();
            installReferrerFilter.addAction(INSTALL_REFERRER_RECEIVED);
            localBroadcastManager.registerReceiver(installReferrerReceiver, installReferrerFilter);
        }
    }

    private void loadInstallReferrer(final Context context) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PARTNER_MANAGER_SHARED_PREFERENCE, Context.MODE_PRIVATE);

        if (prefs == null) {
            this.installReferrer = null;
            return;
        }
        // A missing key gives null, which getPartnerCode treats the same as an empty referrer.
        this.installReferrer = prefs.getString(PARTNER_MANAGER_INSTALL_REFERRER_KEY, null);
    }
}
