// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;
import androidx.annotation.Nullable;

/** Estimates the bandwidth from the transfers it is told of (bits per second). */
public interface BandwidthMeter {

  interface EventListener {
    void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
  }

  long getBitrateEstimate();

  /** The smoothed estimate (bits per second); -1 before any sample. */
  float getBandwidth();

  /** The estimate from the latest samples alone (bits per second); -1 before any sample. */
  float getInstantaneousBandwidth();

  @Nullable
  TransferListener getTransferListener();

  void addEventListener(Handler eventHandler, EventListener eventListener);

  void removeEventListener(EventListener eventListener);
}
