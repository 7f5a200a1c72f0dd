// Stand-in for the Open Measurement (OMID) partner SDK build com.iab.omid.library.verizonmedia,
// which no registry serves.
// Activation of the SDK: it records that it was activated and registers omid.ScreenStateReceiver for the screen's
// off, on and user-present broadcasts, which keep the SDK's screen state (b_2.instance).
package com.iab.omid.library.verizonmedia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.iab.omid.library.verizonmedia.b.b_2;

import omid.ScreenStateReceiver;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static boolean activate(Context context) {
        active = context != null;
        if (active) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.getApplicationContext().registerReceiver(new ScreenStateReceiver(b_2.instance), filter);
        }
        return active;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        return "1.3-stand-in";
    }
}
