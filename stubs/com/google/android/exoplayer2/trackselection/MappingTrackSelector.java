// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.trackselection;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

/** Hands each track group to the renderer of its type, then lets the subclass select within each renderer's groups. */
public abstract class MappingTrackSelector extends TrackSelector {

  /** The groups mapped to each renderer. */
  public static final class MappedTrackInfo {
    public final int length;
    private final int[] rendererTrackTypes;
    private final TrackGroupArray[] rendererTrackGroups;

    MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
      this.length = rendererTrackTypes.length;
      this.rendererTrackTypes = rendererTrackTypes;
      this.rendererTrackGroups = rendererTrackGroups;
    }

    public int getRendererType(int rendererIndex) {
      return rendererTrackTypes[rendererIndex];
    }

    public TrackGroupArray getTrackGroups(int rendererIndex) {
      return rendererTrackGroups[rendererIndex];
    }
  }

  @Nullable private MappedTrackInfo currentMappedTrackInfo;

  @Nullable
  public final MappedTrackInfo getCurrentMappedTrackInfo() {
    return currentMappedTrackInfo;
  }

  /** The track type of a group, from its first format's MIME type. */
  public static int getTrackType(TrackGroup group) {
    Format format = group.length > 0 ? group.getFormat(0) : null;
    String mimeType = format == null ? null : format.sampleMimeType;
    if (mimeType == null) return C.TRACK_TYPE_UNKNOWN;
    if (mimeType.startsWith("video/")) return C.TRACK_TYPE_VIDEO;
    if (mimeType.startsWith("audio/")) return C.TRACK_TYPE_AUDIO;
    if (mimeType.startsWith("text/") || mimeType.equals("application/cea-608")
        || mimeType.equals("application/x-subrip") || mimeType.equals("application/ttml+xml")) {
      return C.TRACK_TYPE_TEXT;
    }
    if (mimeType.equals("application/id3") || mimeType.equals("application/x-emsg")) return C.TRACK_TYPE_METADATA;
    return C.TRACK_TYPE_UNKNOWN;
  }

  @Override
  public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups) {
    List<List<TrackGroup>> mapped = new ArrayList<>();
    for (int i = 0; i < rendererTrackTypes.length; i++) mapped.add(new ArrayList<>());
    for (int g = 0; g < trackGroups.length; g++) {
      TrackGroup group = trackGroups.get(g);
      // Each group goes to the first renderer whose type matches its MIME-derived type, and groups
      // matching none are dropped; ExoPlayer instead picks by each renderer's reported format
      // support and keeps unmatched groups as unmapped.
      int type = getTrackType(group);
      for (int r = 0; r < rendererTrackTypes.length; r++) {
        if (rendererTrackTypes[r] == type) {
          mapped.get(r).add(group);
          break;
        }
      }
    }
    TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererTrackTypes.length];
    for (int r = 0; r < rendererTrackTypes.length; r++) {
      rendererTrackGroups[r] = new TrackGroupArray(mapped.get(r).toArray(new TrackGroup[0]));
    }
    // Updated on every selection here; in ExoPlayer it changes only when the player activates the
    // selection.
    currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes.clone(), rendererTrackGroups);
    return new TrackSelectionArray(selectTracks(currentMappedTrackInfo));
  }

  /** One selection (or null) per renderer. */
  protected abstract TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo);
}
