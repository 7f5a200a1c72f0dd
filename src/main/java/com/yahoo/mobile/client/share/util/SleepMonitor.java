package com.yahoo.mobile.client.share.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yahoo.mobile.client.share.logging.Log;

/**
 * An instance of this class will monitor the device sleep/wake state.
 *
 */
public class SleepMonitor {

    /**
     * The same context must be used to register and unregister, because unregisterReceiver only
     * finds receivers registered on that context.
     */
    public Context context;

    public BroadcastReceiver screenReceiver;

    /**
     * Starts as true, so wasScreenOn() reports the screen as on until the first broadcast arrives.
     */
    public boolean screenOn = true;

    /**
     * Constructor.
     *
     * @param ctx
     *            The application context.
     */
    public SleepMonitor(Context ctx) {
        context = ctx;
    }

    /**
     * Register receivers.
     */
    public void start() {
        // The receiver is created once and reused, so stop() unregisters the same instance that
        // start() registered.
        if (null == screenReceiver) {
            screenReceiver = new Receiver();
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Screen on/off broadcasts are only delivered to receivers registered in code like this,
        // not to ones declared in the manifest.
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * Unregister receivers.
     */
    public void stop() {
        if (null != screenReceiver) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, for example when stop() is called twice.
                context.unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException e) {
                // Its probably already gone and thats OK.
            }
        }
    }

    /**
     * Called when the phone goes to sleep.
     */
    public void onScreenOff() {

    }

    /**
     * Called when the phone wakes up.
     */
    public void onScreenOn() {

    }

    /**
     * Returns if the screen was on for the last broadcast.
     *
     * @return True if the screen was on.
     */
    public boolean wasScreenOn() {
        return screenOn;
    }

    /* *********************************
     * Receiver class
     ***********************************/

    /**
     * Class receiver for intents to know if the phone goes to sleep/wake up
     * state.
     */
    public class Receiver extends BroadcastReceiver {

        /* (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // A null intent is ignored and leaves screenOn unchanged.
            if (null == paramIntent) {
                return;
            }

            if (Log.sLogLevel <= 2) {
            	Log.v("SleepMonitor",new StringBuilder("SleepMonitor onReceive: ").append(paramIntent.getAction()).toString());
            }

            // Each hook runs before the flag changes, so inside onScreenOn/onScreenOff
            // wasScreenOn() still returns the previous state.
            if (paramIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                onScreenOn();
                screenOn = true;
            } else if (paramIntent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
                screenOn = false;
            }
        }
    }

}
