// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface AudioRendererEventListener {
  default void onAudioEnabled(DecoderCounters counters) {}

  default void onAudioSessionId(int audioSessionId) {}

  default void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

  default void onAudioInputFormatChanged(Format format) {}

  default void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}

  default void onAudioDisabled(DecoderCounters counters) {}
}
