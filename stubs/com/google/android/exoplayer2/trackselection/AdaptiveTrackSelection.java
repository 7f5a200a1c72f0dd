// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.trackselection;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** Plays the highest-bitrate track that fits in three quarters of the measured bandwidth. */
public class AdaptiveTrackSelection extends BaseTrackSelection {
  private static final float BANDWIDTH_FRACTION = 0.75f;

  /** Makes adaptive selections that read the given bandwidth meter. */
  public static final class Factory implements TrackSelection.Factory {
    private final BandwidthMeter bandwidthMeter;

    public Factory(BandwidthMeter bandwidthMeter) {
      this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public TrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks) {
      return new AdaptiveTrackSelection(group, tracks, bandwidthMeter != null ? bandwidthMeter : this.bandwidthMeter);
    }
  }

  private final BandwidthMeter bandwidthMeter;
  private int selectedIndex;
  private int reason = SELECTION_REASON_INITIAL;

  public AdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter) {
    super(group, tracks);
    this.bandwidthMeter = bandwidthMeter;
    selectedIndex = determineIdealIndex();
  }

  private int determineIdealIndex() {
    long estimate = bandwidthMeter == null ? -1 : bandwidthMeter.getBitrateEstimate();
    if (estimate <= 0) {
      return length - 1;
    }
    // ExoPlayer's adaptive selection uses a default bandwidth fraction of 0.7, not 0.75.
    long allowed = (long) (estimate * BANDWIDTH_FRACTION);
    for (int i = 0; i < length; i++) {
      if (getFormat(i).bitrate <= allowed) {
        return i;
      }
    }
    return length - 1;
  }

  @Override
  public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
    // All three arguments are ignored and a switch happens at once, unlike ExoPlayer, which holds
    // off raising quality until enough is buffered and keeps a higher track while the buffer is
    // long.
    int ideal = determineIdealIndex();
    if (ideal != selectedIndex) {
      selectedIndex = ideal;
      reason = SELECTION_REASON_ADAPTIVE;
    }
  }

  @Override
  public int getSelectedIndex() {
    return selectedIndex;
  }

  @Override
  public int getSelectionReason() {
    return reason;
  }

  @Nullable
  @Override
  public Object getSelectionData() {
    return null;
  }
}
