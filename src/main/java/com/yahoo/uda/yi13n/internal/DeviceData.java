/*
 * An immutable snapshot of device facts, with the OS name fixed to "Android".
 * Utils.addToPageParams joins manufacturer and model with a space, and width and height with "x",
 * so 1080 and 1920 give "1080x1920"; density is not written there.
 */
package com.yahoo.uda.yi13n.internal;

public class DeviceData extends DataCapsuleBase {
    public final String mOsName = "Android";
    public final String mOsVersion;
    public final String mManufacturer;
    public final String mModel;
    public final int mScreenWidth;
    public final int mScreenHeight;
    public final float mDensity;
    public final String mLocale;
    public final String mTimeZone;

    public DeviceData(String osVersion, String manufacturer, String model, int screenWidth, int screenHeight,
                      float density, String locale, String timeZone) {
        mOsVersion = osVersion;
        mManufacturer = manufacturer;
        mModel = model;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mDensity = density;
        mLocale = locale;
        mTimeZone = timeZone;
    }
}
