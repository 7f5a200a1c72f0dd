/*
 * Immutable pair of package name and version whose toString joins them with a colon, so package
 * a.b at version 1.0 gives a.b:1.0.
 */
package com.yahoo.android.yconfig.internal;

/**
 * Represents sdk_info that we send along in a config request.
 */
public class SdkInfo {

    public final String mPackageName;
    public final String mVersion;

    public SdkInfo(String packageName, String version) {
        mPackageName = packageName;
        mVersion = version;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return mPackageName + ":" + mVersion;
    }
}
