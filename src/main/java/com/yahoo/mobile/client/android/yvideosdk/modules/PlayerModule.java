/*
 * Dagger module building player timing objects from a player and config given at construction.
 * Neither provider is scoped, so each injection gets a new Clock or PlaybackClock.
 */
package com.yahoo.mobile.client.android.yvideosdk.modules;

import com.dratemex.mobile.client.android.player.PlaybackClock;
import com.dratemex.mobile.client.android.player.PlayerConfig;
import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.util.Clock;

import dagger.Provides;

@dagger.Module
public class PlayerModule {
    /**
     * Shared by every PlaybackClock this module creates, together with playerConfig.
     */
    private VDMSPlayer player;
    private PlayerConfig playerConfig;

    public PlayerModule(VDMSPlayer player, PlayerConfig playerConfig) {
        this.player = player;
        this.playerConfig = playerConfig;
    }

    @Provides
    public Clock provideClock() {
        return new Clock("MediaClock", 250L);
    }

    @Provides
    public PlaybackClock providePlaybackClock() {
        return new PlaybackClock(player, playerConfig);
    }
}
