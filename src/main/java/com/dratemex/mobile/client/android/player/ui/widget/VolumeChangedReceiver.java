package com.dratemex.mobile.client.android.player.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

/**
 * This BroadcastReceiver registers to intent reported when the media volume has changed. It filters out other output devices (eg
 * STREAM_ALARM) and only propagates media volume change events to listener.
 */
public class VolumeChangedReceiver extends BroadcastReceiver {

    /**
     * Volume level listener.
     */
    public final VolumeChangeListener listener;

    /**
     * Creates new {@link VolumeChangedReceiver}.
     *
     * @param listener Volume change listener that will receive updates.
     */
    public VolumeChangedReceiver(VolumeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts without extras carry no stream or level and are ignored.
        if (extras == null) {
            return;
        }

        // A missing stream type defaults to -1, which never equals STREAM_MUSIC, so such events
        // are dropped.
        int streamType = intent.getExtras().getInt("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
        // A missing value reads as 0.
        int value = extras.getInt("android.media.EXTRA_VOLUME_STREAM_VALUE");

        if (streamType != AudioManager.STREAM_MUSIC) {
            // We're only interested in changes to the media volume.
            return;
        }

        // This is the raw stream level from the broadcast and it is not normalized.
        listener.onSystemVolumeChanged(value);
    }

    /**
     * Listener that will receive changes to current system volume level. Note, that this is not per player instance. This values is
     * always per system stream.
     */
    public interface VolumeChangeListener {

        /**
         * Notifies about media system volume level changes.
         *
         * @param currentVolume System music stream volume level.
         */
        void onSystemVolumeChanged(int currentVolume);
    }
}
