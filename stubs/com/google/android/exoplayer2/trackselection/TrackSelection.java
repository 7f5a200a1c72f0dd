// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/** The tracks of one group a renderer may play, and the one it plays now. */
public interface TrackSelection {
  TrackGroup getTrackGroup();

  int length();

  Format getFormat(int index);

  int getIndexInTrackGroup(int index);

  /** The index in this selection of the group's track, or C.INDEX_UNSET. */
  int indexOf(int indexInTrackGroup);

  int getSelectedIndex();

  Format getSelectedFormat();
}
