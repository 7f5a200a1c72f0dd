// Stand-in for ExoPlayer (com.google.android.exoplayer2), which no registry serves here: only the members the player calls.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

/** A timeline that answers with another timeline's windows and periods, for subclasses to change some. */
public abstract class ForwardingTimeline extends Timeline {
  protected final Timeline timeline;

  public ForwardingTimeline(Timeline timeline) {
    this.timeline = timeline;
  }

  @Override
  public int getWindowCount() {
    return timeline.getWindowCount();
  }

  @Override
  public Window getWindow(int windowIndex, Window window, boolean setTag, long defaultPositionProjectionUs) {
    return timeline.getWindow(windowIndex, window, setTag, defaultPositionProjectionUs);
  }

  @Override
  public int getPeriodCount() {
    return timeline.getPeriodCount();
  }

  @Override
  public Period getPeriod(int periodIndex, Period period, boolean setIds) {
    return timeline.getPeriod(periodIndex, period, setIds);
  }

  @Override
  public int getIndexOfPeriod(Object uid) {
    return timeline.getIndexOfPeriod(uid);
  }
}
