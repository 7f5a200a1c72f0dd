// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.video;

import android.view.Surface;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface VideoRendererEventListener {
  default void onVideoEnabled(DecoderCounters counters) {}

  default void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

  default void onVideoInputFormatChanged(Format format) {}

  default void onDroppedFrames(int count, long elapsedMs) {}

  default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

  default void onRenderedFirstFrame(@Nullable Surface surface) {}

  default void onVideoDisabled(DecoderCounters counters) {}
}
