// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2;

/**
 * Loads while less than the minimum buffer is held, stops at the maximum, and starts playback once
 * the playback (or, after a stall, the rebuffer) amount is buffered; durations in milliseconds.
 */
public class DefaultLoadControl implements LoadControl {
  public static final int DEFAULT_MIN_BUFFER_MS = 15000;
  public static final int DEFAULT_MAX_BUFFER_MS = 50000;
  public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;
  public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

  private final long minBufferUs;
  private final long maxBufferUs;
  private final long bufferForPlaybackUs;
  private final long bufferForPlaybackAfterRebufferUs;
  private boolean isBuffering;

  public DefaultLoadControl() {
    this(DEFAULT_MIN_BUFFER_MS, DEFAULT_MAX_BUFFER_MS, DEFAULT_BUFFER_FOR_PLAYBACK_MS,
        DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
  }

  public DefaultLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
      int bufferForPlaybackAfterRebufferMs) {
    this.minBufferUs = C.msToUs(minBufferMs);
    this.maxBufferUs = C.msToUs(maxBufferMs);
    this.bufferForPlaybackUs = C.msToUs(bufferForPlaybackMs);
    this.bufferForPlaybackAfterRebufferUs = C.msToUs(bufferForPlaybackAfterRebufferMs);
  }

  @Override
  public void onPrepared() {
    isBuffering = false;
  }

  @Override
  public void onStopped() {
    isBuffering = false;
  }

  @Override
  public void onReleased() {
    isBuffering = false;
  }

  @Override
  public long getBackBufferDurationUs() {
    return 0;
  }

  @Override
  public boolean retainBackBufferFromKeyframe() {
    return false;
  }

  @Override
  public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
    if (bufferedDurationUs < minBufferUs) {
      isBuffering = true;
    } else if (bufferedDurationUs >= maxBufferUs) {
      isBuffering = false;
    }
    return isBuffering;
  }

  @Override
  public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
    long minUs = rebuffering ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
    return minUs <= 0 || bufferedDurationUs >= minUs;
  }
}
