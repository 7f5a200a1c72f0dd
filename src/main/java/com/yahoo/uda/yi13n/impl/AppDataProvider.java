/*
 * Collects app metadata on each updateData call, after ProviderBase's own update. It reads name,
 * type and version from the configured properties, falling back to the package manager for the
 * version. It takes the version code from the package info and decides a BVT flag from a device
 * system property. It then replaces mData with a new AppData and notifies observers.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Provides app information for YI13N
 * {@link AppData}
 */
public class AppDataProvider extends ProviderBase {
    
    public AppDataProvider(
            final String name,
            final QueueBase queue,
            final Properties properties,
            final Context context) {
        super(name, queue, properties, context);
    }

    @Override
    public void updateData() {
        super.updateData();
        // A configured APP_VERSION wins; the installed versionName is used only when the property
        // is absent, and any lookup failure yields an empty string.
        String appVersion = mProperties.getProperty(YI13N.APP_VERSION);
        if (appVersion == null) {
            try {
                appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (Exception e) {
                appVersion = "";
            }
        }
        String appVersionCode;
        try {
            // The version code has no property override; failures leave it empty rather than
            // aborting the update.
            appVersionCode = Integer.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode).toString();
        } catch (Exception e) {
            appVersionCode = "";
        }
        // Indicate whether the app is a BVT app.
        boolean isAppBvt = false;
        // Defaults apply when the properties omit these keys: "not set" for the name and "prod"
        // for the type.
        String appName = mProperties.getProperty(YI13N.APP_NAME, "not set");
        String appType = mProperties.getProperty(YI13N.APP_TYPE, "prod");
        String propPartnerId = null;
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure
            // leaves propPartnerId null, which counts as not BVT.
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", new Class[] {String.class});
            if( method != null) {
                propPartnerId = (String)method.invoke(null, "ro.csc.oath.partnerid");
            }
        } catch(Exception e) {
            // Failure to read the system property is printed and otherwise ignored
            e.printStackTrace();
        }
        if (Utils.isEmpty(propPartnerId) || propPartnerId.equalsIgnoreCase("none")) {
            isAppBvt = false;
        } else {
            // Possible white-listed partners.
            String[] listOfPartners = propPartnerId.split(";");
            ArrayList<String> partnerIds = new ArrayList<>();
            for(int i=0; i<listOfPartners.length; i++) {
                partnerIds.add(listOfPartners[i].toLowerCase());
            }
            String currentPkg = "";
            try { currentPkg = mContext.getPackageName(); } catch (Throwable t) {}
            if (currentPkg == null) {
                currentPkg = "";
            }
            // BVT holds only when the running package equals one of four hard-coded package names
            // and the list contains that package's paired key, e.g. the finance package needs
            // "finance".
            boolean isAllowedPartner =
                    ( (currentPkg.equalsIgnoreCase("com.yahoo.mobile.client.android.finance") && partnerIds.contains("finance"))
                            || (currentPkg.equalsIgnoreCase("com.yahoo.mobile.client.android.yahoo") && partnerIds.contains("news"))
                            || (currentPkg.equalsIgnoreCase("com.yahoo.mobile.client.android.sportacular") && partnerIds.contains("sports"))
                            || (currentPkg.equalsIgnoreCase("com.yahoo.mobile.client.android.weather") && partnerIds.contains("weather")) );
            isAppBvt = isAllowedPartner;
        }
        mData = new AppData(appName, appVersion,
                appVersionCode, appType, isAppBvt);
        // Observers are notified only after mData is replaced, so they read the new values.
        notifyObservers();
    }

    public static void wipe() {
    }
}
