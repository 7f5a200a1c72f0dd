// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.trackselection;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Selects by its parameters: video adaptively among the tracks under the maximum bitrate, audio in
 * the preferred language, the first text track; a renderer can be disabled, and a renderer's
 * selection can be overridden with given tracks of a given group.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

  /** The parameters of the selection. */
  public static final class Parameters {
    public static final Parameters DEFAULT = new Parameters(Integer.MAX_VALUE, null, new HashSet<>());

    public final int maxVideoBitrate;
    @Nullable public final String preferredAudioLanguage;
    private final Set<Integer> disabledRenderers;

    Parameters(int maxVideoBitrate, @Nullable String preferredAudioLanguage, Set<Integer> disabledRenderers) {
      this.maxVideoBitrate = maxVideoBitrate;
      this.preferredAudioLanguage = preferredAudioLanguage;
      this.disabledRenderers = disabledRenderers;
    }

    public boolean getRendererDisabled(int rendererIndex) {
      return disabledRenderers.contains(rendererIndex);
    }

    public ParametersBuilder buildUpon() {
      return new ParametersBuilder(this);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
      if (!(obj instanceof Parameters)) return false;
      Parameters other = (Parameters) obj;
      return maxVideoBitrate == other.maxVideoBitrate
          && TextUtils.equals(preferredAudioLanguage, other.preferredAudioLanguage)
          && disabledRenderers.equals(other.disabledRenderers);
    }

    @Override
    public int hashCode() {
      return Objects.hash(maxVideoBitrate, preferredAudioLanguage, disabledRenderers);
    }
  }

  /** Builds parameters from others. */
  public static final class ParametersBuilder {
    private int maxVideoBitrate;
    @Nullable private String preferredAudioLanguage;
    private final Set<Integer> disabledRenderers;

    ParametersBuilder(Parameters initial) {
      maxVideoBitrate = initial.maxVideoBitrate;
      preferredAudioLanguage = initial.preferredAudioLanguage;
      disabledRenderers = new HashSet<>(initial.disabledRenderers);
    }

    public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
      this.maxVideoBitrate = maxVideoBitrate;
      return this;
    }

    public ParametersBuilder setPreferredAudioLanguage(@Nullable String preferredAudioLanguage) {
      this.preferredAudioLanguage = preferredAudioLanguage;
      return this;
    }

    public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
      if (disabled) {
        disabledRenderers.add(rendererIndex);
      } else {
        disabledRenderers.remove(rendererIndex);
      }
      return this;
    }

    public Parameters build() {
      return new Parameters(maxVideoBitrate, preferredAudioLanguage, new HashSet<>(disabledRenderers));
    }
  }

  /** Given tracks of one group, in place of the selection a renderer would make. */
  public static final class SelectionOverride {
    public final int groupIndex;
    public final int[] tracks;

    public SelectionOverride(int groupIndex, int... tracks) {
      this.groupIndex = groupIndex;
      this.tracks = tracks;
    }
  }

  private final TrackSelection.Factory adaptiveTrackSelectionFactory;
  private Parameters parameters = Parameters.DEFAULT;
  private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();

  public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
  }

  public Parameters getParameters() {
    return parameters;
  }

  public void setParameters(Parameters parameters) {
    if (!this.parameters.equals(parameters)) {
      this.parameters = parameters;
      invalidate();
    }
  }

  public ParametersBuilder buildUponParameters() {
    return parameters.buildUpon();
  }

  public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
    Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
    if (rendererOverrides == null) {
      rendererOverrides = new HashMap<>();
      overrides.put(rendererIndex, rendererOverrides);
    }
    rendererOverrides.put(groups, override);
    invalidate();
  }

  public final void clearSelectionOverride(int rendererIndex, TrackGroupArray groups) {
    Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
    if (rendererOverrides != null && rendererOverrides.remove(groups) != null) {
      invalidate();
    }
  }

  @Override
  protected TrackSelection[] selectTracks(MappedTrackInfo info) {
    TrackSelection[] selections = new TrackSelection[info.length];
    for (int r = 0; r < info.length; r++) {
      TrackGroupArray groups = info.getTrackGroups(r);
      if (parameters.getRendererDisabled(r) || groups.length == 0) {
        continue;
      }
      Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(r);
      SelectionOverride override = rendererOverrides == null ? null : rendererOverrides.get(groups);
      if (override != null && override.groupIndex < groups.length) {
        TrackGroup group = groups.get(override.groupIndex);
        selections[r] = override.tracks.length == 1
            ? new FixedTrackSelection(group, override.tracks[0])
            : adaptiveTrackSelectionFactory.createTrackSelection(group, null, override.tracks);
        continue;
      }
      switch (info.getRendererType(r)) {
        case C.TRACK_TYPE_VIDEO:
          selections[r] = selectVideo(groups);
          break;
        case C.TRACK_TYPE_AUDIO:
          selections[r] = selectAudio(groups);
          break;
        default:
          // Text and any other renderer type always take the first track of the first group,
          // unlike ExoPlayer, which by default selects a text track only when it is default,
          // forced or in a preferred language.
          selections[r] = new FixedTrackSelection(groups.get(0), 0);
          break;
      }
    }
    return selections;
  }

  private TrackSelection selectVideo(TrackGroupArray groups) {
    // Only the first group is looked at here, unlike ExoPlayer, which weighs the adaptive tracks
    // of every video group.
    TrackGroup group = groups.get(0);
    List<Integer> tracks = new ArrayList<>();
    int lowest = 0;
    for (int i = 0; i < group.length; i++) {
      Format format = group.getFormat(i);
      if (format.bitrate == Format.NO_VALUE || format.bitrate <= parameters.maxVideoBitrate) {
        tracks.add(i);
      }
      if (format.bitrate < group.getFormat(lowest).bitrate) {
        lowest = i;
      }
    }
    if (tracks.isEmpty()) {
      return new FixedTrackSelection(group, lowest);
    }
    int[] indices = new int[tracks.size()];
    for (int i = 0; i < indices.length; i++) indices[i] = tracks.get(i);
    return adaptiveTrackSelectionFactory.createTrackSelection(group, null, indices);
  }

  /**
   * Audio is matched by exact string equality and is never adaptive; with no match the first track
   * of the first group plays, unlike ExoPlayer, which normalizes language codes and otherwise
   * scores tracks by support, channel count and bitrate.
   */
  private TrackSelection selectAudio(TrackGroupArray groups) {
    for (int g = 0; g < groups.length; g++) {
      TrackGroup group = groups.get(g);
      for (int i = 0; i < group.length; i++) {
        String language = group.getFormat(i).language;
        if (parameters.preferredAudioLanguage != null && parameters.preferredAudioLanguage.equals(language)) {
          return new FixedTrackSelection(group, i);
        }
      }
    }
    return new FixedTrackSelection(groups.get(0), 0);
  }
}
