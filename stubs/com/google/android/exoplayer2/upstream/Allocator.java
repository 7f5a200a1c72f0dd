// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.upstream;

/** Hands out the memory media is loaded into. */
public interface Allocator {
  int getIndividualAllocationLength();
}
