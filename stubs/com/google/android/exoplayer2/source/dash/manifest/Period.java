// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source.dash.manifest;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/** A period of a DASH manifest, with its event streams. */
public class Period {
  @Nullable public final String id;
  public final long startMs;
  public final List<EventStream> eventStreams;

  public Period(@Nullable String id, long startMs, List<EventStream> eventStreams) {
    this.id = id;
    this.startMs = startMs;
    this.eventStreams = Collections.unmodifiableList(eventStreams);
  }
}
