/*
 * Volume broadcast receiver that forwards the new music stream volume to every managed toolbox.
 * Changes to other streams, and broadcasts without a valid value, are dropped.
 */
package com.yahoo.mobile.client.android.yvideosdk.callback.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.yahoo.mobile.client.android.yvideosdk.YVideoToolbox;

/**
 * Passes a change of the music stream's volume to the managed players.
 */
public class YToolboxVolumeChangedReceiver extends BroadcastReceiver {

    static final String EXTRA_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    static final String EXTRA_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";

    private final Iterable<YVideoToolbox> players;

    public YToolboxVolumeChangedReceiver(Iterable<YVideoToolbox> players) {
        this.players = players;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast lacking the stream type extra defaults to STREAM_MUSIC and so is handled as
        // a music change.
        if (intent.getIntExtra(EXTRA_STREAM_TYPE, AudioManager.STREAM_MUSIC) != AudioManager.STREAM_MUSIC) {
            return;
        }
        // -1 marks a missing value extra; any negative value ends here without notifying anyone.
        int volume = intent.getIntExtra(EXTRA_STREAM_VALUE, -1);
        if (volume < 0) {
            return;
        }
        for (YVideoToolbox toolbox : players) {
            toolbox.onVolumeChanged(volume);
        }
    }
}
