// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
  void onMetadata(Metadata metadata);
}
