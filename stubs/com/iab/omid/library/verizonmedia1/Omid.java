// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia1,
// which no registry serves.
// Activation of the SDK: it only records that it was activated.
package com.iab.omid.library.verizonmedia1;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static boolean activate(Context context) {
        active = context != null;
        return active;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        return "1.3-stand-in";
    }
}
