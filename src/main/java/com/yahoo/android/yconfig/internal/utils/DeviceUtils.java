package com.yahoo.android.yconfig.internal.utils;

import android.content.Context;

public class DeviceUtils {

    /** A screen whose smallest width is at least 600dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
