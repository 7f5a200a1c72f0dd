// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.trackselection;

import androidx.annotation.Nullable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** The tracks of one group a renderer may play, and the one it plays now. */
public interface TrackSelection {

  /** Makes the selection for a renderer from the group's tracks it may play. */
  interface Factory {
    TrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks);
  }

  /** A group and the tracks of it to select from. */
  final class Definition {
    public final TrackGroup group;
    public final int[] tracks;

    public Definition(TrackGroup group, int... tracks) {
      this.group = group;
      this.tracks = tracks;
    }
  }

  int SELECTION_REASON_UNKNOWN = 0;
  int SELECTION_REASON_INITIAL = 1;
  int SELECTION_REASON_MANUAL = 2;
  int SELECTION_REASON_ADAPTIVE = 3;

  TrackGroup getTrackGroup();

  int length();

  Format getFormat(int index);

  int getIndexInTrackGroup(int index);

  int indexOf(Format format);

  /** The index in this selection of the group's track, or C.INDEX_UNSET. */
  int indexOf(int indexInTrackGroup);

  Format getSelectedFormat();

  int getSelectedIndexInTrackGroup();

  int getSelectedIndex();

  int getSelectionReason();

  @Nullable
  Object getSelectionData();

  /** Lets the selection switch tracks for the playback and buffer it is told of. */
  void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs);
}
