package com.yahoo.mobile.client.android.yvideosdk;

import android.content.Context;
import android.media.AudioManager;

/**
 * The system audio service as the SDK's players use it.
 */
public class YAudioManager {

    private final AudioManager audioManager;

    public YAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
