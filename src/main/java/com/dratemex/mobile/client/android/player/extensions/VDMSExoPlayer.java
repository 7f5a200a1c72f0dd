package com.dratemex.mobile.client.android.player.extensions;

import android.content.Context;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** The player's engine: an ExoPlayer that can be handed the several surfaces of a playback surface at once. */
public class VDMSExoPlayer extends SimpleExoPlayer {

    public VDMSExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
                         LoadControl loadControl, BandwidthMeter bandwidthMeter,
                         DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, Looper looper) {
        super(context, renderersFactory, trackSelector, loadControl, bandwidthMeter, drmSessionManager, looper);
    }

    /** The index of the current period within its window. */
    public int getRelativePeriodIndex() {
        Timeline timeline = getCurrentTimeline();
        if (timeline.isEmpty()) {
            return C.INDEX_UNSET;
        }
        return getCurrentPeriodIndex() - timeline.getWindow(getCurrentWindowIndex(), new Timeline.Window()).firstPeriodIndex;
    }

    /** The video is rendered to the first surface; null or none clears it. */
    public void setVideoSurfaces(@Nullable Surface[] surfaces) {
        setVideoSurface(surfaces == null || surfaces.length == 0 ? null : surfaces[0]);
    }
}
