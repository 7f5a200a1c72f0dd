// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

/** A DASH manifest: its periods. */
public class DashManifest {
  public final boolean dynamic;
  private final List<Period> periods;

  public DashManifest(boolean dynamic, List<Period> periods) {
    this.dynamic = dynamic;
    this.periods = periods;
  }

  public final int getPeriodCount() {
    return periods.size();
  }

  public final Period getPeriod(int index) {
    return periods.get(index);
  }
}
