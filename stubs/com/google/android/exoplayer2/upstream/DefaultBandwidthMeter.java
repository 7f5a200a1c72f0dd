// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Measures network transfers: each finished transfer is one sample (bits per second), and the
 * estimate moves halfway towards each new sample. Until the first sample it is 1,000,000.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
  public static final long DEFAULT_INITIAL_BITRATE_ESTIMATE = 1_000_000;

  public static final class Builder {
    private long initialBitrateEstimate = DEFAULT_INITIAL_BITRATE_ESTIMATE;

    /**
     * The context is ignored, so the start estimate stays 1,000,000 unless set; ExoPlayer's
     * builder picks it from the device's country and network type.
     */
    public Builder(@Nullable Context context) {}

    public Builder setInitialBitrateEstimate(long initialBitrateEstimate) {
      this.initialBitrateEstimate = initialBitrateEstimate;
      return this;
    }

    public DefaultBandwidthMeter build() {
      return new DefaultBandwidthMeter(initialBitrateEstimate);
    }
  }

  private final CopyOnWriteArrayList<android.util.Pair<Handler, EventListener>> listeners = new CopyOnWriteArrayList<>();
  private long bitrateEstimate;
  private long lastSample = -1;
  private int streamCount;
  private long startTimeMs;
  private long bytes;

  public DefaultBandwidthMeter() {
    this(DEFAULT_INITIAL_BITRATE_ESTIMATE);
  }

  private DefaultBandwidthMeter(long initialBitrateEstimate) {
    this.bitrateEstimate = initialBitrateEstimate;
  }

  @Override
  public synchronized long getBitrateEstimate() {
    return bitrateEstimate;
  }

  @Override
  public synchronized float getBandwidth() {
    return bitrateEstimate;
  }

  @Override
  public synchronized float getInstantaneousBandwidth() {
    return lastSample;
  }

  @Override
  public TransferListener getTransferListener() {
    return this;
  }

  @Override
  public void addEventListener(Handler eventHandler, EventListener eventListener) {
    listeners.add(android.util.Pair.create(eventHandler, eventListener));
  }

  @Override
  public void removeEventListener(EventListener eventListener) {
    for (android.util.Pair<Handler, EventListener> pair : listeners) {
      if (pair.second == eventListener) listeners.remove(pair);
    }
  }

  @Override
  public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {}

  @Override
  public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    if (!isNetwork) return;
    if (streamCount++ == 0) {
      startTimeMs = SystemClock.elapsedRealtime();
    }
  }

  @Override
  public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
    if (isNetwork) bytes += bytesTransferred;
  }

  @Override
  public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    if (!isNetwork || streamCount == 0) return;
    final int elapsedMs = (int) (SystemClock.elapsedRealtime() - startTimeMs);
    if (elapsedMs > 0 && bytes > 0) {
      lastSample = bytes * 8000 / elapsedMs;
      // ExoPlayer instead takes a weighted median of recent samples, weighted by the square root
      // of their bytes, and updates it only after enough time or bytes.
      bitrateEstimate = (bitrateEstimate + lastSample) / 2;
      final long sampleBytes = bytes;
      final long estimate = bitrateEstimate;
      for (android.util.Pair<Handler, EventListener> pair : listeners) {
        pair.first.post(() -> pair.second.onBandwidthSample(elapsedMs, sampleBytes, estimate));
      }
    }
    if (--streamCount > 0) {
      startTimeMs = SystemClock.elapsedRealtime();
    }
    bytes = 0;
  }
}
