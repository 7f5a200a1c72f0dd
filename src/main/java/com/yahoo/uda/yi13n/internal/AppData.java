/*
 * A snapshot of the app's name, version name, version code, type and BVT flag;
 * Utils.addToPageParams copies everything except the flag into event parameters as _an, _av, _avc
 * and _at.
 */
package com.yahoo.uda.yi13n.internal;

public class AppData extends DataCapsuleBase {
    public final String mAppName;
    public final String mAppVersion;
    public final String mAppVersionCode;
    public final String mAppType;
    public final boolean mIsAppBvt;

    public AppData(String appName, String appVersion, String appVersionCode, String appType, boolean isAppBvt) {
        mAppName = appName;
        mAppVersion = appVersion;
        mAppVersionCode = appVersionCode;
        mAppType = appType;
        mIsAppBvt = isAppBvt;
    }
}
