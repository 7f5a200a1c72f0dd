/*
 * Formats the current Configuration of a Context's resources as text, one "name=value" line per
 * field in a fixed order, with the locale line only when the caller asks for it.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The device configuration of a crash report, one "name=value" a line.
 */
public final class ConfigurationCollector {

    private ConfigurationCollector() {}

    public static String collectConfiguration(Context context, boolean includeLocale) {
        // This is the live configuration, so orientation, screen size and density are those at the
        // moment of the call.
        Configuration c = context.getResources().getConfiguration();
        StringBuilder sb = new StringBuilder();
        sb.append("fontScale=").append(c.fontScale).append('\n');
        sb.append("mcc=").append(c.mcc).append('\n');
        sb.append("mnc=").append(c.mnc).append('\n');
        // When includeLocale is false the locale line is simply absent, so a reader of this text
        // can't count on a fixed set of lines.
        if (includeLocale) {
            sb.append("locale=").append(c.locale).append('\n');
        }
        sb.append("orientation=").append(c.orientation).append('\n');
        sb.append("screenLayout=").append(c.screenLayout).append('\n');
        sb.append("uiMode=").append(c.uiMode).append('\n');
        sb.append("touchscreen=").append(c.touchscreen).append('\n');
        sb.append("keyboard=").append(c.keyboard).append('\n');
        sb.append("navigation=").append(c.navigation).append('\n');
        sb.append("screenWidthDp=").append(c.screenWidthDp).append('\n');
        sb.append("screenHeightDp=").append(c.screenHeightDp).append('\n');
        sb.append("smallestScreenWidthDp=").append(c.smallestScreenWidthDp).append('\n');
        sb.append("densityDpi=").append(c.densityDpi).append('\n');
        return sb.toString();
    }
}
