/*
 * Builds a new DeviceData snapshot each time updateData runs and then notifies the provider's
 * observers. The snapshot holds the OS version, manufacturer, model, screen size and density,
 * default locale and time zone.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.DeviceData;

import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Provides the device's OS, model, screen, locale and time zone.
 */
public class DeviceDataProvider extends ProviderBase {

    public DeviceDataProvider(String name, QueueBase queue, Properties properties, Context context) {
        super(name, queue, properties, context);
    }

    @Override
    public void updateData() {
        // The base update runs first; the new snapshot replaces mData before observers are told.
        super.updateData();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The values are read fresh on each call, so a changed locale, time zone or screen metrics
        // show up in the next snapshot.
        mData = new DeviceData(Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, metrics.widthPixels,
                metrics.heightPixels, metrics.density, Locale.getDefault().toString(), TimeZone.getDefault().getID());
        notifyObservers();
    }
}
