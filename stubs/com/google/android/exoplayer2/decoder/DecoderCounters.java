// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.decoder;

/** Counts of what a decoder did. */
public final class DecoderCounters {
  public int decoderInitCount;
  public int decoderReleaseCount;
  public int renderedOutputBufferCount;
  public int skippedOutputBufferCount;
  public int droppedBufferCount;
  public int maxConsecutiveDroppedBufferCount;
}
