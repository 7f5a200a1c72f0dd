// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import java.util.Arrays;

/** A selection over some tracks of a group, ordered from the highest bitrate down. */
public abstract class BaseTrackSelection implements TrackSelection {
  protected final TrackGroup group;
  protected final int length;
  protected final int[] tracks;
  private final Format[] formats;

  public BaseTrackSelection(TrackGroup group, int... tracks) {
    this.group = group;
    // An empty track array is accepted here, unlike ExoPlayer, which requires at least one track;
    // with none, getSelectedFormat throws an index error.
    this.length = tracks.length;
    Integer[] order = new Integer[tracks.length];
    for (int i = 0; i < tracks.length; i++) order[i] = tracks[i];
    Arrays.sort(order, (a, b) -> Integer.compare(group.getFormat(b).bitrate, group.getFormat(a).bitrate));
    this.tracks = new int[length];
    this.formats = new Format[length];
    for (int i = 0; i < length; i++) {
      this.tracks[i] = order[i];
      this.formats[i] = group.getFormat(order[i]);
    }
  }

  @Override
  public final TrackGroup getTrackGroup() {
    return group;
  }

  @Override
  public final int length() {
    return length;
  }

  @Override
  public final Format getFormat(int index) {
    return formats[index];
  }

  @Override
  public final int getIndexInTrackGroup(int index) {
    return tracks[index];
  }

  @Override
  public final int indexOf(Format format) {
    for (int i = 0; i < length; i++) {
      if (formats[i] == format) return i;
    }
    return C.INDEX_UNSET;
  }

  @Override
  public final int indexOf(int indexInTrackGroup) {
    for (int i = 0; i < length; i++) {
      if (tracks[i] == indexInTrackGroup) return i;
    }
    return C.INDEX_UNSET;
  }

  @Override
  public final Format getSelectedFormat() {
    return formats[getSelectedIndex()];
  }

  @Override
  public final int getSelectedIndexInTrackGroup() {
    return tracks[getSelectedIndex()];
  }

  /** The formats from the highest bitrate down (shared, not copied). */
  protected final Format[] getFormats() {
    return formats;
  }
}
