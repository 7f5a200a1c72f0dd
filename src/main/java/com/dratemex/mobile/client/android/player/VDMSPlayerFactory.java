/*
 * Creates players, always as VDMSPlayerImpl, from the context alone, with a caller-supplied
 * OkHttpClient, or with a caller-supplied PlayerConfig.
 */
package com.dratemex.mobile.client.android.player;

import android.content.Context;

import okhttp3.OkHttpClient;

public class VDMSPlayerFactory {

    public static VDMSPlayer newVDMSPlayer(final Context context) {
        return new VDMSPlayerImpl(context);
    }

    public static VDMSPlayer newVDMSPlayer(final Context context,
                                           final OkHttpClient okHttpClient) {
        // Fills the other constructor slots with null and the default config.
        return new VDMSPlayerImpl(context, null, PlayerConfig.DEFAULT,
                null, okHttpClient);
    }

    public static VDMSPlayer newVDMSPlayer(final Context context,
                                           final PlayerConfig playerConfig) {
        return new VDMSPlayerImpl(context, playerConfig);
    }
}
