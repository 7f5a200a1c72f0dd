// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

/** The loaded media of one period: the track groups it offers. */
public interface MediaPeriod {
  TrackGroupArray getTrackGroups();
}
